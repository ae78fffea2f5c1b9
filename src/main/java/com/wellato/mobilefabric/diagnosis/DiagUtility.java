package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * This class contains the helper methods used by the diagnosis engine.
 */
public final class DiagUtility {

    /**
     * A Base64 decoder.
     */
    private static final Base64.Decoder BASE_64_DECODER = Base64.getDecoder();
    /**
     * The shared Jackson mapper object.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * This date format is used for formatting and parsing the UTC date strings. It is not
     * thread-safe, so the methods that use it are synchronized.
     */
    private static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS");
    static {
        // all formatted dates are in UTC
        UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns the 'current' time formatted with the internal {@link SimpleDateFormat} that is
     * private to this class.
     * 
     * @return a {@link String} representation of the current UTC date.
     */
    public static synchronized String getCurrentUTCDate() {
        // Every capturedAt value and every string accepted by getValidTime uses this one pattern,
        // in UTC.
        return UTC_DATE_FORMAT.format(new Date());
    }

    /**
     * This method in turn calls {@link SimpleDateFormat#parse(String)}. Thus it is designed with
     * the same intention of that method.
     * 
     * @param dateString
     *            the date {@link String} to parse.
     * @return if the provided date string has valid format then itself is returned. Otherwise the
     *         current date is returned.
     */
    public static synchronized String getValidTime(String dateString) {

        // A null string is replaced by the current time rather than rejected.
        if (dateString == null) {
            return getCurrentUTCDate();
        }

        try {
            // The parsed value is discarded, so parsing only serves as a format check.
            // DateFormat.parse(String) need not consume the whole string, so text after a valid
            // date does not fail the check.
            UTC_DATE_FORMAT.parse(dateString).getTime();
            return dateString;
        } catch (ParseException e) {
            // do nothing
        }

        // A string that does not parse is replaced by the current time, so callers always get a
        // string in this class's format.
        return getCurrentUTCDate();
    }

    /**
     * This method returns the absolute difference of reported time between the two dates in
     * milliseconds.
     * 
     * @param dateString1
     *            first date string
     * @param dateString2
     *            second date string
     * @return the absolute difference of reported time between the two date strings in
     *         milliseconds. In case of errors in parsing the date {@code 0} is returned.
     */
    public static synchronized long getTimeDifferenceInMillis(String dateString1, String dateString2) {
        try {
            long d1 = UTC_DATE_FORMAT.parse(dateString1).getTime();
            long d2 = UTC_DATE_FORMAT.parse(dateString2).getTime();
            // The order of the arguments does not matter. Two times one second apart give 1000
            // either way.
            return Math.abs(d1 - d2);
        } catch (ParseException e) {
            // A parse failure gives 0, the same result as two equal times.
            return 0;
        }
    }

    /**
     * This method returns the JSON string representation of supplied object. This method uses the
     * static {@link ObjectMapper} for the invocation of {@code .writeValueAsString(Object)} method,
     * therefore, it has all the same exceptions thrown.
     * 
     * @param diagObject
     *            the {@link DiagAttributes} object to 'stringify'.
     * @return the JSON string of the supplied object. Returns {@code {}} for passing {@code null}.
     * @throws JsonProcessingException
     */
    public static String getObjectAsString(DiagAttributes diagObject) throws JsonProcessingException {

        // A null object gives "{}" instead of the "null" that Jackson would write. Serialization
        // errors propagate to the caller.
        return (diagObject == null ? "{}" : OBJECT_MAPPER.writeValueAsString(diagObject));
    }

    /**
     * This re-constructs a {@link DiagInputDTO} object from a JSON string. Passing a null returns
     * a new empty {@link DiagInputDTO}.
     * 
     * @param diagInputJsonString
     *            the JSON string from which the input is to be derived.
     * @return the {@link DiagInputDTO} created from the JSON string.
     * @throws JsonProcessingException
     *             in case of the string not being valid JSON for the input.
     */
    public static DiagInputDTO getDiagInputFromJsonString(String diagInputJsonString) throws JsonProcessingException {

        // A null string gives an empty input with an empty module map. Unknown JSON properties are
        // ignored because of @JsonIgnoreProperties on the DTOs.
        return (diagInputJsonString == null ? new DiagInputDTO()
            : OBJECT_MAPPER.readValue(diagInputJsonString, DiagInputDTO.class));
    }

    /**
     * This method flattens the {@link DiagOutputDTO} object into a list of fully qualified
     * parameters.
     *
     * @param output
     *            the engine output object.
     * @return a list of {@link DiagFQParamDTO} objects; empty, never {@code null}, for a
     *         {@code null} argument.
     */
    public static List<DiagFQParamDTO> convertEngineOutputToList(DiagOutputDTO output) {
        List<DiagFQParamDTO> list = new ArrayList<>();
        if (output != null) {
            // The module map and each feature map are kept non-null by their constructors and
            // setters, so no null check is made while walking them.
            Set<String> outputKeys = output.getModuleOutputMap().keySet();
            Iterator<String> moduleIter = outputKeys.iterator();
            // Rows follow map iteration order. With the default HashMap this order is not fixed.
            while (moduleIter.hasNext()) {
                String moduleName = moduleIter.next();
                DiagModuleOutputDTO moduleOutput = output.getModuleOutputMap().get(moduleName);

                Set<String> featureKeys = moduleOutput.getFeatureMap().keySet();
                Iterator<String> featureIter = featureKeys.iterator();
                while (featureIter.hasNext()) {
                    String featureName = featureIter.next();
                    DiagFeatureOutputDTO featureOutputDTO = moduleOutput.getFeatureMap().get(featureName);

                    featureOutputDTO.getOutputParameters().stream().forEach(p -> {
                        String parameterMetadataString = null;
                        try {
                            // The metadata map is stored as a JSON string column in each flattened
                            // row.
                            parameterMetadataString = OBJECT_MAPPER
                                .writeValueAsString(p.getParameterMetadata().getParamMetadata());
                        } catch (JsonProcessingException e) {
                            // A metadata map that cannot be serialized becomes "{}", so one bad
                            // parameter does not stop the rest of the output from being flattened.
                            parameterMetadataString = "{}";
                        }

                        // Source, correlation id, project, module and feature come from the
                        // feature output. Node id and URL come from the root output. Timing,
                        // depth, complexity, name, type, value and error come from the parameter
                        // itself.
                        list.add(new DiagFQParamDTO(featureOutputDTO.getParameterSource(),
                            // source

                            featureOutputDTO.getCorrId(), // corr id
                            output.getNodeId(), // node id
                            output.getNodeUrl(), // node url
                            featureOutputDTO.getProjectName(), // project
                            featureOutputDTO.getModuleName(), // module
                            featureOutputDTO.getFeatureName(), // feature

                            p.getStartTime(), // start time
                            p.getEndTime(), // end timestamp
                            p.getDepth(), // depth
                            p.getComplexity(), // complexity

                            p.getParameterName(), // parameter name
                            p.getParameterType().toString(), // type
                            p.getParameterValue(), // value

                            p.getParameterError().getParameterErrorCode(), // error
                            p.getParameterError().getParameterErrorDescription(), // description

                            parameterMetadataString // metadata

                        ));
                    });
                }
            }
        }
        return list;
    }

    /**
     * Retrieves the complexity mapped to a feature from the provided function supplier in a
     * validated form. In case of empty module or feature names, a missing mapping, a feature
     * absent from the mapping or a non-positive mapped value, {@code 1} is returned.
     * 
     * @param functionSupplier
     *            the function supplier object.
     * @param module
     *            the module name. If null or empty, a {@code 1} is returned.
     * @param feature
     *            the feature name. If null or empty, a {@code 1} is returned.
     * 
     * @return The complexity that the engine should use, at least {@code 1}.
     */
    protected static Integer getValidComplexity(IDiagFunctionSupplier functionSupplier, String module, String feature) {

        // Empty names return the floor value before the supplier is consulted, so the supplier is
        // never asked about an empty module here.
        if (StringUtils.isEmpty(module) || StringUtils.isEmpty(feature)) {
            return 1;
        }

        Map<String, Integer> featureComplexityMap = functionSupplier.getFeatureComplexityMapping(module);
        if (featureComplexityMap == null) {
            return 1;
        }

        // A feature that is missing from the mapping keeps this default of 1.
        Integer complexity = 1;
        if (featureComplexityMap.containsKey(feature)) {
            complexity = featureComplexityMap.get(feature);
            // Non-positive mapped values are raised to 1. A mapped 0 or -4 gives 1, and a mapped 6
            // gives 6.
            complexity = (complexity <= 0 ? 1 : complexity);
        }

        return complexity;
    }

    /**
     * Limits the supplied complexity to the complexity mapped to the feature. In case of a null
     * or non-positive complexity, empty module or feature names, a missing mapping or a feature
     * absent from the mapping, {@code 1} is returned.
     * 
     * @param complexity
     *            the complexity supplied by a feature request.
     * @param functionSupplier
     *            the function supplier object.
     * @param module
     *            the module name. If null or empty, a {@code 1} is returned.
     * @param feature
     *            the feature name. If null or empty, a {@code 1} is returned.
     * 
     * @return the smaller of the supplied and the mapped complexity.
     */
    protected static Integer getValidComplexity(Integer complexity, IDiagFunctionSupplier functionSupplier, String module, String feature) {
        // A null or non-positive request gives 1 without consulting the supplier.
        if (complexity == null || complexity <= 0 || StringUtils.isEmpty(module) || StringUtils.isEmpty(feature)) {
            return 1;
        }

        Map<String, Integer> featureComplexityMap = functionSupplier.getFeatureComplexityMapping(module);
        if (featureComplexityMap == null) {
            return 1;
        }

        if (featureComplexityMap.containsKey(feature)) {
            Integer maxComplexity = featureComplexityMap.get(feature);

            // With a mapped 3, a request of 5 gives 3 and a request of 2 gives 2.
            if (complexity > maxComplexity) {
                // cap at the mapped complexity
                return maxComplexity;
            } else {
                return complexity;
            }
        }

        // A feature that is missing from the mapping gives 1, whatever complexity was requested.
        return 1;
    }

    /**
     * Retrieves the depth mapped to a feature from the provided function supplier in a validated
     * form. In case of a missing mapping, a feature absent from the mapping or a non-positive
     * mapped value, {@code 0} is returned.
     * 
     * @param functionSupplier
     *            the function supplier object.
     * @param module
     *            the module name.
     * @param feature
     *            the feature name.
     * 
     * @return The depth that the engine should use, at least {@code 0}.
     */
    protected static Integer getValidDepth(IDiagFunctionSupplier functionSupplier, String module, String feature) {
        // Unlike complexity, the floor for depth is 0, and empty module or feature names are
        // passed to the supplier unchanged.
        if (functionSupplier.getFeatureDepthMapping(module) == null) {
            return 0;
        }

        // A feature that is missing from the module's mapping yields null here, which gives 0
        // below.
        Integer maxDepth = functionSupplier.getFeatureDepthMapping(module).get(feature);

        if (maxDepth == null || maxDepth <= 0) {
            return 0;
        }

        return maxDepth;
    }

    /**
     * Limits the supplied depth to the depth mapped to the feature. In case of a missing mapping
     * or a feature absent from the mapping, {@code 0} is returned. A null depth yields the mapped
     * depth and a non-positive depth yields {@code 0}.
     * 
     * @param depth
     *            the depth supplied by a feature request.
     * @param functionSupplier
     *            the function supplier object.
     * @param module
     *            the module name.
     * @param feature
     *            the feature name.
     * 
     * @return the smaller of the supplied and the mapped depth.
     * 
     * @see #getValidComplexity(Integer, IDiagFunctionSupplier, String, String)
     */
    protected static Integer getValidDepth(Integer depth, IDiagFunctionSupplier functionSupplier, String module, String feature) {
        if (functionSupplier.getFeatureDepthMapping(module) == null) {
            return 0;
        }

        Integer maxDepth = functionSupplier.getFeatureDepthMapping(module).get(feature);
        if (maxDepth == null) {
            return 0;
        }

        // The cap is checked before the lower bound. With a mapped 4, a request of null or 7 gives
        // 4, 3 gives 3, and -1 gives 0.
        if (depth == null || depth > maxDepth) {
            return maxDepth;
        }

        if (depth <= 0) {
            return 0;
        }

        return depth;
    }

    /**
     * Joins the given strings with the given separator.
     * 
     * @param seq
     *            the separator.
     * @param args
     *            the strings to be concatenated.
     * @return the 'joined' {@link String}
     */
    protected static String joinBy(CharSequence seq, String... args) {
        // A null element appears as "null" in the result, and no arguments give an empty string.
        return String.join(seq, args);
    }

    /**
     * Validates a Basic authorization header against the configured credentials and throws an
     * {@link Exception} if they are missing or don't match.
     * 
     * @param authorizationHeader
     * @throws Exception
     */
    protected static void validateBasicAuth(String authorizationHeader) throws Exception {

        // Get System properties
        validateInputs(authorizationHeader);
        // validateInputs runs first and ensures both properties are non-blank, so these reads do
        // not call getBytes() on null.
        byte[] user = System.getProperty(DiagConstants.DIAG_USERNAME).getBytes();
        byte[] secret = System.getProperty(DiagConstants.DIAG_PASSWORD).getBytes();

        // Consecutive spaces count as one delimiter, so the header must be exactly a scheme and
        // one credential token.
        StringTokenizer tokenizer = new StringTokenizer(authorizationHeader, " ");
        if (tokenizer.countTokens() != DiagConstants.BASIC_AUTH_HEADER_TOKEN_COUNT) {
            throw new Exception(DiagConstants.BASIC_AUTH_CREDS_MISSING);
        }
        String authType = tokenizer.nextToken();
        // The scheme is compared case-sensitively, so "basic" is rejected.
        if (!StringUtils.equals(authType, DiagConstants.BASIC)) {
            throw new Exception(DiagConstants.BASIC_AUTH_ERROR);
        }
        String encodedUserPassword = tokenizer.nextToken();
        // Malformed Base64 is reported with the same "Invalid Basic Auth" message as a wrong
        // password.
        byte[] usernameAndPassword = decodeBase64(encodedUserPassword.getBytes());

        // Split at the first ':' in the combined string
        int index = 0;
        // The index stops at the first ':', so the decoded "a:b:c" splits into username "a" and
        // password "b:c".
        for (int i = 0; i < usernameAndPassword.length; i++) {
            if (usernameAndPassword[i] == ':') {
                index = i;
                break;
            }
        }
        byte[] username = Arrays.copyOfRange(usernameAndPassword, 0, index);
        byte[] password = Arrays.copyOfRange(usernameAndPassword, (index + 1), usernameAndPassword.length);

        // Both parts must equal the configured bytes exactly. Any mismatch raises the same
        // exception.
        if (Arrays.equals(user, username) && Arrays.equals(secret, password)) {
            return;
        } else {
            throw new Exception(DiagConstants.BASIC_AUTH_ERROR);
        }
    }

    private static byte[] decodeBase64(byte[] base64Data) throws Exception {
        try {
            return BASE_64_DECODER.decode(base64Data);
        } catch (IllegalArgumentException iae) {
            throw new Exception(DiagConstants.BASIC_AUTH_ERROR);
        }
    }

    private static void validateInputs(String authorizationHeader) throws Exception {
        String usernameString = System.getProperty(DiagConstants.DIAG_USERNAME);
        String passwordString = System.getProperty(DiagConstants.DIAG_PASSWORD);

        // The header is checked before the configuration, so a blank header is reported as missing
        // even when no credentials are configured.
        if (StringUtils.isBlank(authorizationHeader)) {
            throw new Exception(DiagConstants.BASIC_AUTH_HEADER_MISSING);
        }

        // Both system properties must be non-blank, and an unset property counts as blank.
        if (!StringUtils.isBlank(usernameString) && !StringUtils.isBlank(passwordString)) {
            return;
        } else {
            throw new Exception(DiagConstants.BASIC_AUTH_NOT_CONFIGURED);
        }

    }

    /**
     * The private constructor leaves only the static members usable.
     */
    private DiagUtility() {
        // restricted for instantiation
        // static utility class
    }

}
