package oracle.wsm.cli.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import oracle.wsm.resources.ResourceManager;

public class Formatter {
    /**
     * Static number constants that are used by the Formatter to perform assertion, identifier, property and 
     * value parses and formats. 
     */
    @Deprecated
    public interface Identifier {
        /** the delimiter used to distinguish elements in the configuration overrides */
        String CONFIG_PROPERTY_DELIM = ":";
        /** the delimiter used to separate the key and the value of a configuration override */
        String PROPERTY_KEY_VALUE_DELIM = "=";
        /** the delimiter used by a policy's category to distinguish between a policy's key and parameter elements. */
        String KEY_VALUE_PARAM_DELIM = "\\|";
        /** the position of the key parameter returned by a split in KEY_VALUE_PARAM_DELIM */
        int KEY_PARAMETER = 0;
        /** the position of the value parameter returned by a split in KEY_VALUE_PARAM_DELIM */
        int VALUE_PARAMETER = 1;
        /** Identifier index: Key-Value position */
        int IDENTIFIER_KEY_VALUE = 0;
        /** Identifier index: key/value index */
        int IDENTIFIER_PARAMETER = 1;
    }

    /**
     * Static number constants that are used by the Formatter to perform assertion, identifier, property and 
     * value parses and formats. 
     */
    @Deprecated
    public interface Parameters {
        /** the policy URI key parameter position */
        int[] POLICY_URI = {Identifier.KEY_PARAMETER, 0};
        /** the source key parameter position */
        int[] SOURCE = {Identifier.KEY_PARAMETER, 1};
        /** status of the policy set */
        int[] POLICY_SET_STATUS = {Identifier.VALUE_PARAMETER, 0};
        /** scope of policy set attachment */
        int[] POLICY_SET_SCOPE = {Identifier.VALUE_PARAMETER, 1};
        /** status of the policy reference */
        int[] POLICY_REFERENCE_STATUS = {Identifier.VALUE_PARAMETER, 2};
        /** status of the policy */
        int[] POLICY_STATUS = {Identifier.VALUE_PARAMETER, 3};
        /** category of the policy */
        int[] POLICY_CATEGORY = {Identifier.VALUE_PARAMETER, 4};
        /** provides configuration for the policy */
        int[] POLICY_PROVIDES = {Identifier.VALUE_PARAMETER, 5};
        /** override configuration for the policy */
        int[] POLICY_CONFIG_OVERRIDES = {Identifier.VALUE_PARAMETER, 6};
        /** constraining domain for a policy or policy set */
        int[] POLICY_SET_CONSTRAINT = {Identifier.VALUE_PARAMETER, 7};
    }

    /**
     * Encapsulates the effective policy entry parameters.
     */
    @Deprecated
    private static class EntryParameters {
        /** the keys for the entry */
        private final String[] keyParams;
        /** the values for the entry*/
        private final String[] valueParams;

        /**
         * Creates an EntryParameters instance for the specified entry.
         * @param entry a key-value pair extracted from the effective policy map
         */
        private EntryParameters(Map.Entry<String, String> entry) {
            // The delimiter is a regular expression, so the pipe is escaped. Example: key
            // "P|#direct" splits to ["P", "#direct"]. String.split drops trailing empty elements,
            // so "a|b||" yields only two values. A null key or value throws NullPointerException
            // here.
            this.keyParams = entry.getKey().split(Identifier.KEY_VALUE_PARAM_DELIM);
            this.valueParams = entry.getValue().split(Identifier.KEY_VALUE_PARAM_DELIM);
        }

        /**
         * Gets the parameter that is associated with the specified position (index).
         * @param parameterId the index of the parameter
         * @return the parameter, or null if the position is not present
         */
        private String getParam(int[] parameterId) {
            // A parameter id is (side, index). Any side other than KEY_PARAMETER reads the value
            // array. An index at or past the array length returns null instead of throwing, which
            // is how absent trailing fields such as POLICY_SET_CONSTRAINT are detected.
            String parameter = null;
            // a parameter id is a pair of (key/value selector, index)
            if (2 == parameterId.length) {
                if (Identifier.KEY_PARAMETER == parameterId[Identifier.IDENTIFIER_KEY_VALUE]) {
                    if (parameterId[Identifier.IDENTIFIER_PARAMETER] < keyParams.length) {
                        parameter = keyParams[parameterId[Identifier.IDENTIFIER_PARAMETER]];
                    }
                } else {
                    if (parameterId[Identifier.IDENTIFIER_PARAMETER] < valueParams.length) {
                        parameter = valueParams[parameterId[Identifier.IDENTIFIER_PARAMETER]];
                    }
                }
            }
            
            return parameter;
        }
    }

    /**
     * Charset name handed to URLDecoder. Escapes are read as UTF-8 byte sequences, so "%C3%A9"
     * decodes to one character, not two.
     */
    private static String UTF8_CHARSET = "utf-8";
    
    /** Message resources **/
    private final static ResourceBundle BUNDLE = ResourceManager.getBundle("cli", Locale.getDefault());
    
    /**
     * Extracts the specified effective policy entry details to the overridesMap.
     * @param entry the specified entry 
     * @param overrideMap the overridesMap map where the parsed details are written as results.
     */
    @Deprecated
    private static void addOverrideMapEntry(String entry, Map<String, String> overrideMap) {
        // Each entry must contain "=". A bare "key" splits to one element, and reading index 1
        // then throws ArrayIndexOutOfBoundsException. Only the text between the first and second
        // "=" is kept, so "k=a=b" stores "a".
        String[] parts = entry.split(Identifier.PROPERTY_KEY_VALUE_DELIM);
        // Decoding runs after splitting, so an encoded delimiter survives into the result:
        // "a%3Db=x%3Ay" gives key "a=b" and value "x:y". A later entry with the same key replaces
        // the earlier value.
        overrideMap.put(decodeString(parts[Identifier.KEY_PARAMETER]), decodeString(parts[Identifier.VALUE_PARAMETER]));
    }

    /**
     * Applies URL decoding to a string.
     * @param value the name of the string to be decoded
     * @return the decoded string.
     */
    @Deprecated
    public static String decodeString (String value) {
        // A null value is returned as is. "+" decodes to a space. A malformed escape such as a
        // lone "%" makes URLDecoder throw IllegalArgumentException, which is not caught here.
        try {
            if (null != value) {
                value = URLDecoder.decode(value, UTF8_CHARSET);
            }
        } catch (UnsupportedEncodingException e) {
        }
        
        // On UnsupportedEncodingException the input comes back undecoded. Every Java platform must
        // support UTF-8, so that path is not reached in practice.
        return value;
    }

    /**
     * Renders a direct attachment message element a string.
     * @param category the category of the policy being attached
     * @param uri the policy's URI
     * @param status the policy's status
     * @return the formatted attachment statement
     */
    public static String formatAttachment(String category, String uri, String status) {
        // The status is itself looked up as a bundle key, so a status with a message is rendered
        // through it. An unknown status prints verbatim.
        return formatMessage("DIRECT_ATTACHMENT", category, uri, formatMessage(status));
    }

    /**
     * Renders a direct attachment message element a string without an index.
     * @param category the category of the policy being attached
     * @param uri the policy's URI
     * @param status the policy's status
     * @param source the source of the policy being attached
     * @return the formatted attachment statement
     */
    public static String formatAttachmentWithSource(String category, String uri, String status, String source) {
        return formatMessage("DIRECT_ATTACHMENT_WITH_SOURCE", category, uri, formatMessage(status), source);
    }
        
    /**
     * Renders a direct attachment message element a string with an index.
     * @param category the category of the policy being attached
     * @param uri the policy's URI
     * @param status the policy's status
     * @param index the policy's index
     * @return the formatted attachment statement
     */
    public static String formatAttachmentWithIndex(String category, String uri, String status, int index) {
        // The index is boxed to Integer. Unless the bundle pattern gives its own number format,
        // MessageFormat uses the default locale, so 1234 may print as "1,234".
        return formatMessage("DIRECT_ATTACHMENT_WITH_INDEX", category, uri, formatMessage(status), index);
    }
        
    /**
     * Renders a direct attachment message element a string with an index and a source.
     * @param category the category of the policy being attached
     * @param uri the policy's URI
     * @param status the policy's status
     * @param index the policy's index
     * @param source the source of the policy being attached
     * @return the formatted attachment statement
     */
    public static String formatAttachmentWithIndexAndSource(String category, String uri, String status, int index, String source) {
        return formatMessage("DIRECT_ATTACHMENT_WITH_INDEX_AND_SOURCE", category, uri, formatMessage(status), index, source);
    }

    /**
     * Formats the effective policies extracted from the domain. Direct attachments are keyed by policy URI, 
     * enabled policy set attachments are grouped by constraint.
     * @param effectivePolicies the map of effective policies.
     * @return a map of formatted strings
     */
    @Deprecated
    public static Map<String, List<String>> formatEffectivePolicies(Map<String, String> effectivePolicies) {
        // map of categorized policy constraints
        Map<String, List<String>> format = new LinkedHashMap<String, List<String>>(effectivePolicies.size());
        // parse and format the map of effective policies
        for (Map.Entry<String, String> entry: effectivePolicies.entrySet()) {
            // Key layout is "policyURI|source". Value layout is
            // "setStatus|scope|refStatus|policyStatus|category|provides|overrides|constraint",
            // matching the positions in Parameters.
            EntryParameters params = new EntryParameters(entry);
            // check if we have a direct attachment entry
            if ("#direct".equals(params.getParam(Parameters.SOURCE))) {
                // Direct attachments skip the three "enabled" checks, so a disabled direct
                // reference is still listed, showing its status.
                List<String> lines = new ArrayList<String>(1);
                lines.add(formatAttachment(params.getParam(Parameters.POLICY_CATEGORY), 
                params.getParam(Parameters.POLICY_URI), 
                params.getParam(Parameters.POLICY_REFERENCE_STATUS)));
                // Overrides come back in a TreeMap, so override lines appear sorted by key, not in
                // their stored order.
                Map<String, String> overrideMap = splitConfigurationProperties(params.getParam(Parameters.POLICY_CONFIG_OVERRIDES));
                for (Map.Entry<String, String> overrideEntry: overrideMap.entrySet()) {
                    lines.add(formatOverrideProperty(overrideEntry.getKey(), overrideEntry.getValue()));
                }
                // A second direct entry with the same URI replaces the earlier lines.
                // LinkedHashMap keeps the key at its first insertion position.
                format.put(params.getParam(Parameters.POLICY_URI), lines);
            } else {
                // now check for the conditions that make a policy verbose: status of the policy set, policy reference and policy...
                if ("enabled".equals(params.getParam(Parameters.POLICY_SET_STATUS)) && 
                    "enabled".equals(params.getParam(Parameters.POLICY_REFERENCE_STATUS)) &&
                    "enabled".equals(params.getParam(Parameters.POLICY_STATUS))){
                    // Only set attachments whose set, reference and policy are all exactly
                    // "enabled" (case-sensitive) reach here. Every other set attachment is left
                    // out of the result.
                    String constraintLine = null;
                    // test for non-global policy
                    if (null != params.getParam(Parameters.POLICY_SET_CONSTRAINT)) {
                        // effective policy is non-global policy
                        constraintLine = formatMessage("CONSTRAINT_LINE", params.getParam(Parameters.POLICY_SET_CONSTRAINT));
                    } else {
                        // effective policy is global policy
                        constraintLine = formatMessage("NO_CONSTRAINT_LINE");
                    }
                    // Global attachments have no constraint and all share the null key, which
                    // LinkedHashMap accepts.
                    List<String> lines = format.get(params.getParam(Parameters.POLICY_SET_CONSTRAINT));
                    // The constraint line is written only when a group is created, so it stays
                    // first while later entries with the same constraint append below it.
                    if (null == lines) {
                        lines = new ArrayList<String>();
                        // a new constraint group starts with its constraint line
                        lines.add(constraintLine);
                    }
                    lines.add(formatGlobalAttachment(formatAttachment(params.getParam(Parameters.POLICY_CATEGORY),
                    params.getParam(Parameters.POLICY_URI), 
                    params.getParam(Parameters.POLICY_REFERENCE_STATUS))));
                    // Each set attachment is followed by a line with its source key element and
                    // its scope, then by its sorted override lines.
                    lines.add(formatMessage("POLICY_SET_ATTACHMENT", params.getParam(Parameters.SOURCE), params.getParam(Parameters.POLICY_SET_SCOPE)));
                    Map<String, String> overrideMap = splitConfigurationProperties(params.getParam(Parameters.POLICY_CONFIG_OVERRIDES));
                    for (Map.Entry<String, String> overrideEntry: overrideMap.entrySet()) {
                        lines.add(formatOverrideProperty(overrideEntry.getKey(), overrideEntry.getValue()));
                    }
                    // For an existing group this puts back the same list and changes nothing. For
                    // a new group it fixes the group's position in the output order.
                    format.put(params.getParam(Parameters.POLICY_SET_CONSTRAINT), lines);
                }
            }	
        }
        return format;
    }
    
    /**
     * Formats the specified global policy attachment.
     * @param message the specified global policy 
     * @return the formatted string
     */
    @Deprecated
    private static String formatGlobalAttachment(String message) {
        return formatMessage("GLOBAL_ATTACHMENT", message);
    }

    /**
     * Formats the specified message and returns an output string.
     * @param pattern the specified message
     * @param arguments the arguments for the message
     * @return the formatted message
     */
    public static String formatMessage(String pattern, Object... arguments) {
        try {
            // A pattern that is not a bundle key is used as literal text.
            pattern = BUNDLE.getString(pattern);
        } catch (MissingResourceException e) {}
        String message = null;
        // With arguments, MessageFormat treats "{" as a placeholder and a single quote as an
        // escape: "it''s" prints "it's", and a stray "{" throws IllegalArgumentException. Without
        // arguments the text is returned untouched.
        if (0 != arguments.length) {
            message = new MessageFormat(pattern).format(arguments);
        } else {
            // bypass message format to handle control characters (like "{<event>")
            message = pattern;
        }
        return message;
    }
    
    /**
     * Formats the specified message using String.format and returns an output string.
     * @param pattern the specified message
     * @param arguments the arguments for the message
     * @return the formatted message
     */
    public static String formatDisplayConfigMessage(String pattern, Object... arguments) {
        try {
            pattern = BUNDLE.getString(pattern);
        } catch (MissingResourceException e) {}
        String message = null;
        if (0 != arguments.length) {
            // This variant uses java.util.Formatter syntax. Placeholders are %s or %1$s, a literal
            // percent must be written "%%", and a missing argument throws
            // MissingFormatArgumentException. A {0} in the pattern prints verbatim.
            message = String.format(pattern, arguments);
        } else {
            // bypass formatting to handle control characters
            message = pattern;
        }
        return message;
    }

    /**
     * Formats the specified configuration override.
     * @param key the key element of the property being formatted
     * @param value the value element of the property being formatted.
     * @return the formatted string
     */
    @Deprecated
    private static String formatOverrideProperty(String key, String value) {
        return formatMessage("CONFIG_OVERRIDE", key, value);
    }

    /**
     * Extracts a properties map from the specified domain configuration properties; that is a colon delimited 
     * list of key=value pairs.
     * @param configurations the configuration
     * @return a map of configuration overrides.
     */
    @Deprecated
    private static Map<String, String> splitConfigurationProperties(String configurations) {
        String[] overrides = {};
        Map<String, String> overrideMap = new TreeMap<String, String>();
        // Null or blank input yields an empty map, so no override lines are written. Trailing
        // empties are dropped ("a=1:" gives one entry), but an empty middle entry ("a=1::b=2")
        // reaches addOverrideMapEntry and fails on the missing "=".
        if (null != configurations && !configurations.trim().isEmpty()) {
            overrides = configurations.split(Identifier.CONFIG_PROPERTY_DELIM);
            for (String entry: overrides) {
                addOverrideMapEntry(entry, overrideMap);
            }
        }
        return overrideMap; 
    }
}
