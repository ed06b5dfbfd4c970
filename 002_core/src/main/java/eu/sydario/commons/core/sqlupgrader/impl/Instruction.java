/*
 * Represents a "--#NAME parameter" line of a script; the first constructor parses such text and
 * leaves name and parameter null if it does not fit, while the second sets them directly with no
 * text.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Instruction extends ScriptPart {

    private String name;

    private String parameter;

    /**
     * One optional space is consumed, so "--#INFO  note" yields name "INFO" and parameter " note",
     * which ScriptRunner trims.
     */
    private static final Pattern PATTERN = Pattern.compile("--#(\\w+) ?(.*)");

    public Instruction(String instruction) {
        super(ScriptPartType.INSTRUCTION, instruction);
        Matcher m = PATTERN.matcher(instruction);
        if (m.matches()) {
            this.name = m.group(1);
            this.parameter = m.group(2);
        }
    }

    public Instruction(String name, String parameter) {
        super(ScriptPartType.INSTRUCTION, null);
        this.name = name;
        this.parameter = parameter;
    }

    public String getName() {
        return name;
    }

    public String getParameter() {
        return parameter;
    }
}
