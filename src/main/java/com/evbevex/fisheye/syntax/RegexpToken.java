package com.evbevex.fisheye.syntax;

import antlr.CommonToken;

/**
 * A REGEXP token of a syntax definition: the text between the slashes and the java.util.regex
 * flags of the option letters after them.
 */
public class RegexpToken extends CommonToken {
    private final int options;

    /**
     * Options are fixed here; the token text is set through CommonToken.
     */
    public RegexpToken(int options) {
        this.options = options;
    }

    public int getOptions() {
        return options;
    }
}
