package com.wellato.mobilefabric.diagnosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DiagEngineTest {

    /** A caller's supplier: module "sys" with "ping" (depth 2) and "disk" (depth 1, complexity 2). */
    static class Supplier implements IDiagFunctionSupplier {
        final List<String> calls = new ArrayList<>();

        @Override
        public Map<String, Integer> getFeatureDepthMapping(String module) {
            return "sys".equals(module) ? Map.of("ping", 2, "disk", 1) : null;
        }

        @Override
        public List<String> getModulesSupported() {
            return Arrays.asList("sys", "none");
        }

        @Override
        public IDiagFeatureFunction getFeatureFunction(String module, String feature, int depth, int complexity) {
            return input -> {
                calls.add("run " + feature + " " + input.getDepth() + "/" + input.getComplexity());
                input.getFeatureState().merge("runs", 1, (a, b) -> (Integer) a + 1);
                if ("ping".equals(feature) && depth == 2) {
                    DiagException e = new DiagException();
                    e.addParameterError(new DiagParameterDTO("latency", DiagParameterType.INTEGER, "900",
                            new DiagParameterErrorDTO(7, "slow"), null));
                    throw e;
                }
                DiagFeatureOutputDTO out = new DiagFeatureOutputDTO();
                out.getOutputParameters().add(new DiagParameterDTO(feature + "-ok", DiagParameterType.INTEGER,
                        String.valueOf(input.getFeatureState().get("runs"))));
                return out;
            };
        }

        @Override
        public String getProjectName() {
            return "proj";
        }

        @Override
        public Map<String, Integer> getFeatureComplexityMapping(String module) {
            return Map.of("disk", 2);
        }

        @Override
        public void moduleStart(DiagModuleInputDTO input) {
            calls.add("moduleStart");
        }

        @Override
        public void moduleFinish(DiagModuleInputDTO input) {
            calls.add("moduleFinish");
        }

        @Override
        public void featureStart(DiagFeatureInputDTO input) {
            calls.add("featureStart " + input.getFeatureName());
        }

        @Override
        public void featureFinish(String module, DiagStateHolder moduleState, String feature, DiagStateHolder featureState) {
            calls.add("featureFinish " + feature);
        }
    }

    static final String INPUT = "{\"corrId\":\"c1\",\"nodeId\":\"n1\",\"extra\":true,\"moduleInputMap\":{\"sys\":{\"featureMap\":"
            + "{\"ping\":{\"depth\":5},\"disk\":{\"complexity\":9}}}}}";

    @Test
    void engineRunsFeaturesUpToTheMappedDepthAndTurnsDiagExceptionIntoErrors() throws Exception {
        IDiagEngine engine = DiagEngineFactory.getEngine(DiagExecutionStrategy.BASIC, new Supplier());

        DiagOutputDTO output = engine.execute(DiagUtility.getDiagInputFromJsonString(INPUT));

        assertEquals("proj", output.getProjectName());
        assertEquals(1, output.getModuleOutputMap().size());
        Map<String, DiagFeatureOutputDTO> features = output.getModuleOutputMap().get("sys").getFeatureMap();
        assertEquals(2, features.size());
        List<DiagParameterDTO> ping = features.get("ping").getOutputParameters();
        assertEquals(2, ping.size());
        assertEquals("ping-ok", ping.get(0).getParameterName());
        assertEquals(1, (int) ping.get(0).getDepth());
        assertEquals(2, (int) ping.get(1).getDepth());
        assertEquals(7, ping.get(1).getParameterError().getParameterErrorCode());
        assertEquals("slow", ping.get(1).getParameterError().getParameterErrorDescription());
        List<DiagParameterDTO> disk = features.get("disk").getOutputParameters();
        assertEquals(2, disk.size());
        assertEquals(2, (int) disk.get(1).getComplexity());
        assertEquals("c1", features.get("disk").getCorrId());
        assertTrue(features.get("disk").getResultCategory() == DiagResultCategory.GOOD);
    }
}
