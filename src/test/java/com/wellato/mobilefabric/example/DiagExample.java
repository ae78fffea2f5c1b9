/*
 * Runs the diagnosis engine from the command line on an input JSON file named by the first
 * argument and prints the engine's output, flattened into rows, as pretty-printed JSON. A supplier
 * subclass answers the engine's questions: which modules it serves, which features the module has
 * with the depth mapped to each, and which function computes a feature at a given depth. Each
 * function reads a live JVM figure when called and returns it as one LONG output parameter.
 */
package com.wellato.mobilefabric.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.mobilefabric.diagnosis.DiagDefaultFunctionSupplier;
import com.wellato.mobilefabric.diagnosis.DiagEngineFactory;
import com.wellato.mobilefabric.diagnosis.DiagFeatureOutputDTO;
import com.wellato.mobilefabric.diagnosis.DiagParameterDTO;
import com.wellato.mobilefabric.diagnosis.DiagParameterType;
import com.wellato.mobilefabric.diagnosis.DiagUtility;
import com.wellato.mobilefabric.diagnosis.IDiagEngine;
import com.wellato.mobilefabric.diagnosis.IDiagFeatureFunction;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A caller of the diagnosis engine: reads an input JSON file, runs it with a supplier serving the
 * "jvm" module's "memory" and "threads" features, and prints the flat rows as JSON.
 */
public final class DiagExample {

    /**
     * Serves only the jvm module, with memory mapped to depth 2 and threads to depth 1; the
     * project name is reported as example.
     */
    static class JvmSupplier extends DiagDefaultFunctionSupplier {
        @Override
        public List<String> getModulesSupported() {
            return Arrays.asList("jvm");
        }

        @Override
        public Map<String, Integer> getFeatureDepthMapping(String module) {
            return Map.of("memory", 2, "threads", 1);
        }

        @Override
        public IDiagFeatureFunction getFeatureFunction(String module, String feature, int depth, int complexity) {
            // The feature, depth and complexity are captured, and the input is not read; the
            // figure is read from the runtime only when the engine calls the function.
            return input -> {
                DiagFeatureOutputDTO output = new DiagFeatureOutputDTO();
                Runtime runtime = Runtime.getRuntime();
                // threads always gives activeThreads; for memory, depth 1 gives freeMemory and any
                // other depth gives maxMemory, so memory at depth 2 yields maxMemory.
                String name = "threads".equals(feature) ? "activeThreads" : depth == 1 ? "freeMemory" : "maxMemory";
                // Chosen by the same tests as the name above, so each name is always paired with
                // its own figure.
                long value = "threads".equals(feature) ? Thread.activeCount()
                        : depth == 1 ? runtime.freeMemory() : runtime.maxMemory();
                // The figure travels as a decimal string, for example 8 active threads becomes
                // "8".
                output.getOutputParameters().add(new DiagParameterDTO(name, DiagParameterType.LONG, String.valueOf(value)));
                return output;
            };
        }

        @Override
        public String getProjectName() {
            return "example";
        }
    }

    public static void main(String[] args) throws Exception {
        // The whole input file is read into memory and decoded as UTF-8.
        String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        IDiagEngine engine = DiagEngineFactory.getEngine(null, new JvmSupplier());
        // Parse, execute, flatten and serialize run in one chain: the JSON text becomes engine
        // input, the engine output becomes a list of rows, and Jackson prints that list.
        System.out.println(new ObjectMapper().writerWithDefaultPrettyPrinter()
                .writeValueAsString(DiagUtility.convertEngineOutputToList(engine.execute(DiagUtility.getDiagInputFromJsonString(json)))));
    }

    /**
     * Private constructor: the class holds only main and the supplier and is never instantiated.
     */
    private DiagExample() {
    }
}
