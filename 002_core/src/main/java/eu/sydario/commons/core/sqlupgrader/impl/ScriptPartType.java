/*
 * The three kinds of parsed script part that runner and chunker handle.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

public enum ScriptPartType {
    STATEMENT,
    COMMENT,
    INSTRUCTION;
}
