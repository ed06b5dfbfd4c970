/*
 * Wraps a script comment's text as a COMMENT script part.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

public class Comment extends ScriptPart {

    public Comment(String comment) {
        super(ScriptPartType.COMMENT, comment);
    }

}
