/*
 * Runs the diagnosis engine end to end against a fake supplier. The tests cover function
 * registration per depth and complexity, runs driven by JSON input, DiagException turned into
 * error parameters, hook order, state kept between runs, JSON and flat-row output, UTC time
 * differences under concurrency, and Basic auth checked against JVM properties.
 */
package com.wellato.mobilefabric.diagnosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class DiagEngineTest {

    /** A caller's supplier: module "sys" with "ping" (depth 2) and "disk" (depth 1, complexity 2). */
    static class Supplier implements IDiagFunctionSupplier {
        /**
         * Records hooks and function runs in order, so a test can check both the sequence and the
         * values each function saw.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public Map<String, Integer> getFeatureDepthMapping(String module) {
            // Module none has no mapping, so no features are registered for it.
            return "sys".equals(module) ? Map.of("ping", 2, "disk", 1) : null;
        }

        @Override
        public List<String> getModulesSupported() {
            return Arrays.asList("sys", "none");
        }

        @Override
        public IDiagFeatureFunction getFeatureFunction(String module, String feature, int depth, int complexity) {
            // One lambda serves every feature, depth and complexity. It logs the depth and
            // complexity carried by the input, plus the tag and whether an engine was set.
            return input -> {
                calls.add("run " + feature + " " + input.getDepth() + "/" + input.getComplexity() + " " + input.getTag() + " "
                        + (input.getEngine() != null));
                // Counts runs in the feature state: the first merge stores 1 and later ones add 1,
                // so the value shows whether state survived between executions.
                input.getFeatureState().merge("runs", 1, (a, b) -> (Integer) a + 1);
                // ping at depth 2 always fails with one error parameter carrying code 7, which
                // makes its result category BAD.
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
            // Returned for every module, so disk gets complexity 2 while the other features are
            // registered at complexity 1 only.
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

    /**
     * Asks for ping at depth 5 and disk at complexity 9, both above the mapped maximum of 2. extra
     * is an unknown field the parser must tolerate.
     */
    static final String INPUT = "{\"corrId\":\"c1\",\"nodeId\":\"n1\",\"extra\":true,\"moduleInputMap\":{\"sys\":{\"featureMap\":"
            + "{\"ping\":{\"depth\":5},\"disk\":{\"complexity\":9}}}}}";

    @Test
    void engineRunsFeaturesUpToTheMappedDepthAndTurnsDiagExceptionIntoErrors() throws Exception {
        // ping's depth is capped at 2, so it runs at depths 1 and 2 and yields ping-ok plus the
        // depth-2 error. disk runs at complexities 1 and 2, giving two parameters.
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
        assertEquals(DiagResultCategory.GOOD, features.get("disk").getResultCategory());
        assertEquals(DiagResultCategory.BAD, features.get("ping").getResultCategory());
    }

    @Test
    void engineRegistersRunsHooksAndKeepsStateBetweenRuns() throws Exception {
        Supplier supplier = new Supplier();
        IDiagEngine engine = DiagEngineFactory.getEngine(DiagExecutionStrategy.DEFAULT, supplier);
        // Keys follow module_feature_depth_complexity, one for each combination up to the mapped
        // maxima: ping has 2 depths times 1 complexity, and disk has 1 depth times 2 complexities.
        assertEquals(Set.of("sys_ping_1_1", "sys_ping_2_1", "sys_disk_1_1", "sys_disk_1_2"),
                ((DiagEngine) engine).getModuleFeatureDepthFunctions().keySet());

        // disk with nothing set runs only at 1/1, and ping with depth 0 is left out. The unmapped
        // feature is dropped, and module other, which the supplier does not list, still appears in
        // the output with no features.
        String input = "{\"tag\":\"t1\",\"moduleInputMap\":{\"sys\":{\"featureMap\":{\"disk\":{},"
                + "\"ping\":{\"depth\":0},\"unmapped\":{}}},\"other\":{}}}";
        DiagOutputDTO first = engine.execute(DiagUtility.getDiagInputFromJsonString(input));
        DiagOutputDTO second = engine.execute(DiagUtility.getDiagInputFromJsonString(input));

        assertEquals(Set.of("sys", "other"), first.getModuleOutputMap().keySet());
        assertEquals(Set.of("disk"), first.getModuleOutputMap().get("sys").getFeatureMap().keySet());
        // disk's run counter reads 1 after the first execution and 2 after the second, showing
        // that the engine keeps feature state.
        assertEquals("1", first.getModuleOutputMap().get("sys").getFeatureMap().get("disk").getOutputParameters().get(0).getParameterValue());
        assertEquals("2", second.getModuleOutputMap().get("sys").getFeatureMap().get("disk").getOutputParameters().get(0).getParameterValue());
        // Hooks bracket each feature and each module. The second module has no runnable features,
        // yet it still gets its start and finish calls.
        assertEquals(List.of("moduleStart", "featureStart disk", "run disk 1/1 t1 true", "featureFinish disk", "moduleFinish",
                "moduleStart", "moduleFinish"), supplier.calls.subList(0, 7));
        // The same state object is returned for a module on every call.
        assertTrue(engine.getModuleState("sys") == engine.getModuleState("sys"));

        // An explicit null depth runs ping up to its mapped depth 2, giving both the ok parameter
        // and the error parameter.
        String nullDepth = "{\"moduleInputMap\":{\"sys\":{\"featureMap\":{\"ping\":{\"depth\":null}}}}}";
        assertEquals(2, engine.execute(DiagUtility.getDiagInputFromJsonString(nullDepth)).getModuleOutputMap().get("sys")
                .getFeatureMap().get("ping").getOutputParameters().size());
        // A null input yields an output with no modules rather than an exception.
        assertTrue(engine.execute(null).getModuleOutputMap().isEmpty());
        // With no strategy and no supplier the factory still returns an engine. It is named
        // PROJECT and answers sys with an empty feature map.
        IDiagEngine fallback = DiagEngineFactory.getEngine(null, null);
        assertEquals("PROJECT", fallback.getProjectName());
        assertTrue(fallback.execute(DiagUtility.getDiagInputFromJsonString(INPUT)).getModuleOutputMap().get("sys").getFeatureMap().isEmpty());
    }

    @Test
    void jsonInputOutputAndFlatRows() throws Exception {
        // Unknown fields such as x are ignored, and the feature's parameters arrive as a map of
        // strings.
        DiagInputDTO input = DiagUtility.getDiagInputFromJsonString("{\"corrId\":\"c9\",\"nodeUrl\":\"http://n\",\"x\":1,"
                + "\"moduleInputMap\":{\"sys\":{\"featureMap\":{\"ping\":{\"depth\":1,\"complexity\":3,\"parameters\":{\"host\":\"h\"}}}}}}");
        DiagFeatureInputDTO ping = input.getModuleInputMap().get("sys").getFeatureMap().get("ping");
        assertEquals(Map.of("host", "h"), ping.getParameters());
        assertEquals(3, (int) ping.getComplexity());
        // A null JSON string gives an empty input, and a null object serialises as {}. A DOUBLE
        // parameter with a null value reads as 0.0.
        assertTrue(DiagUtility.getDiagInputFromJsonString(null).getModuleInputMap().isEmpty());
        assertEquals("{}", DiagUtility.getObjectAsString(null));
        assertEquals(0.0, new DiagParameterDTO("d", DiagParameterType.DOUBLE, null).getValueDouble());

        DiagOutputDTO output = DiagEngineFactory.getEngine(null, new Supplier()).execute(DiagUtility.getDiagInputFromJsonString(INPUT));
        // Adds metadata to the error parameter so that the flat row shows it serialised as JSON.
        output.getModuleOutputMap().get("sys").getFeatureMap().get("ping").getOutputParameters().get(1)
                .getParameterMetadata().getParamMetadata().put("unit", "ms");
        String json = DiagUtility.getObjectAsString(output);
        assertTrue(json.contains("\"parameterErrorCode\":7") && json.contains("\"resultCategory\":\"BAD\""), json);

        List<DiagFQParamDTO> rows = DiagUtility.convertEngineOutputToList(output);
        // One row per output parameter: two for ping and two for disk.
        assertEquals(4, rows.size());
        DiagFQParamDTO error = rows.stream().filter(r -> r.getParameterErrorCode() != 0).findFirst().get();
        // The error row takes project, module, feature, corrId and nodeId from the run, with NA
        // for the node URL that INPUT never sets. It carries depth 2 and complexity 1 from the
        // failing run.
        assertEquals(List.of("proj", "sys", "ping", "c1", "n1", "NA", "2", "1", "latency", "INTEGER", "900", "slow", "{\"unit\":\"ms\"}"),
                List.of(error.getProjectName(), error.getModuleName(), error.getFeatureName(), error.getCorrId(), error.getNodeId(),
                        error.getNodeUrl(), "" + error.getDepth(), "" + error.getComplexity(), error.getParameterName(),
                        error.getParameterType(), error.getParameterValue(), error.getParameterErrorDescription(),
                        error.getParameterMetadata()));
        assertTrue(DiagUtility.convertEngineOutputToList(null).isEmpty());
    }

    @Test
    void utcDatesStayRightAcrossThreads() throws Exception {
        // Eight threads each add up 2000 differences of 1.5 seconds, so every sum must be 2000 ×
        // 1500 = 3,000,000 ms. Parsing that mixed values between threads would break the total.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            List<Future<Long>> sums = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                sums.add(pool.submit(() -> {
                    long sum = 0;
                    for (int j = 0; j < 2000; j++) {
                        sum += DiagUtility.getTimeDifferenceInMillis("2026-Jan-01 00:00:00.000", DiagUtility.getValidTime("2026-Jan-01 00:00:01.500"));
                    }
                    return sum;
                }));
            }
            for (Future<Long> sum : sums) {
                assertEquals(2000 * 1500L, sum.get());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void basicAuthAgainstJvmProperties() throws Exception {
        IDiagEngine engine = DiagEngineFactory.getEngine(null, new Supplier());
        // The credentials us:er:pw split at the first colon into user us and password er:pw, which
        // matches the JVM properties set below.
        String header = "Basic " + Base64.getEncoder().encodeToString("us:er:pw".getBytes(StandardCharsets.UTF_8));
        // A blank header is reported as missing. With no DIAG_USERNAME and DIAG_PASSWORD set, even
        // a well-formed header is rejected as not configured.
        assertEquals("Basic Auth Header Missing", assertThrows(Exception.class, () -> engine.validateBasicAuth(" ")).getMessage());
        assertEquals("Basic Auth Not Configured", assertThrows(Exception.class, () -> engine.validateBasicAuth(header)).getMessage());
        System.setProperty("DIAG_USERNAME", "us");
        System.setProperty("DIAG_PASSWORD", "er:pw");
        try {
            engine.validateBasicAuth(header);
            // The scheme Basic with no token counts as missing credentials.
            assertEquals("Basic Auth Credentials Missing", assertThrows(Exception.class, () -> engine.validateBasicAuth("Basic")).getMessage());
            // A wrong scheme, undecodable Base64, a lowercase scheme and a wrong password are each
            // rejected as Invalid Basic Auth.
            for (String wrong : new String[] { "Bearer abc", "Basic !!!", "basic " + header.substring(6),
                    "Basic " + Base64.getEncoder().encodeToString("us:er:px".getBytes(StandardCharsets.UTF_8)) }) {
                assertEquals("Invalid Basic Auth", assertThrows(Exception.class, () -> engine.validateBasicAuth(wrong)).getMessage());
            }
        } finally {
            // Cleared in finally so that later tests see the properties unset even if an assertion
            // fails.
            System.clearProperty("DIAG_USERNAME");
            System.clearProperty("DIAG_PASSWORD");
        }
    }
}
