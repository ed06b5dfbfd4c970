/*
 * Base for the pieces a parsed script is split into: a type that ScriptRunner and the chunker
 * switch on, plus the part's raw text.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

public class ScriptPart {

    private ScriptPartType type;

    private String string;

    public ScriptPart(ScriptPartType type, String string) {
        this.type = type;
        this.string = string;
    }

    public ScriptPartType getType() {
        return type;
    }

    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return type + " : " + string;
    }

}
