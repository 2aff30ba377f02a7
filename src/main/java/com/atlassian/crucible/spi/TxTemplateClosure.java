package com.atlassian.crucible.spi;

/**
 * Empty package-private class with no members.
 */
class TxTemplateClosure {
}
