package com.evbevex.fisheye.web;

import com.evbevex.fisheye.util.MultiMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A CommandString is a kind of simple minilanguage to allow the passing of more complex parameters
 * on a URL.
 *
 * - everything but a command is a parameter
 * - parameters are comma separated
 * - parameters are key/value, and is split by an equals
 * - a word with no equals is the command word if it comes first, otherwise it is a flag
 *   whose key and value are both the word
 * - if the key is repeated, then the repeats are respected, accessed using getCommandParams.
 */
public class CommandString {
    /**
     * Stays null when the first component contains '=' or the string has no components.
     */
    private String commandWord;
    /**
     * Created on first use and null while there are no parameters, so both getters return null in
     * that case.
     */
    private MultiMap<String, String> commandParams;

    /**
     * Example: "diff,r=1,r=2,raw" gives the command word "diff", r=[1,2] and the flag raw=raw.
     * "r=1,diff" has no command word, and diff becomes a flag.
     */
    public CommandString(String cmdStr) {
        // StringTokenizer treats runs of commas as one separator, so ",,a" parses like "a".
        StringTokenizer tok = new StringTokenizer(cmdStr, ",", false);
        if (tok.hasMoreTokens()) {
            parseCommandComponent(tok.nextToken(), true);
            while (tok.hasMoreTokens()) {
                String component = tok.nextToken();
                parseCommandComponent(component, false);
            }
        }
    }

    public CommandString(String commandWord, MultiMap<String, String> commandParams) {
        this.commandWord = commandWord;
        this.commandParams = commandParams;
    }

    public String getCommandWord() {
        return commandWord;
    }

    public String getCommandParam(String key) {
        if (commandParams == null) return null;
        return commandParams.getFirst(key);
    }

    public List<String> getCommandParams(String key) {
        if (commandParams == null) return null;
        return commandParams.getList(key);
    }

    /**
     * Writes keys in first-insertion order, with the values of one key kept together. Flags come
     * back as key=value, so "diff,raw" prints as "diff,raw=raw".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (commandWord != null) {
            buf.append(commandWord);
        }
        if (commandParams != null && commandParams.size() > 0) {
            if (commandWord != null) buf.append(",");
            String sep = "";
            for (String key : commandParams.keySet()) {
                List<String> vals = commandParams.getList(key);
                for (String val : vals) {
                    buf.append(sep).append(key).append("=").append(val);
                    sep = ",";
                }
            }
        }
        return buf.toString();
    }

    private void parseCommandComponent(String component, boolean isFirst) {
        if (component.length() == 0) return;

        // Splits at the first '=', so "k=a=b" gives key k with value "a=b", and "=x" gives an
        // empty key.
        int i = component.indexOf('=');
        if (i != -1) { // it's a key/value
            String key = component.substring(0, i);
            String value = component.substring(i+1, component.length());
            addCommandParam(key, value);
        } else if (isFirst) {
            commandWord = component;
        } else {    // this might be a flag, just add it with both key and value as the same
            addCommandParam(component, component);
        }
    }

    private void addCommandParam(String key, String value) {
        if (commandParams == null) {
            // Insertion order is kept so that toString reproduces the parameters in the order they
            // were parsed.
            commandParams = new MultiMap<String, String>(new LinkedHashMap<String, List<String>>());
        }
        commandParams.add(key, value);
    }

}
