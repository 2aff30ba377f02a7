package com.evbevex.crucible.hibernate;

import org.hibernate.type.MaterializedClobType;

/**
 * A String property kept in a CLOB column (type="com.evbevex.crucible.hibernate.StringClobType").
 */
public class StringClobType extends MaterializedClobType {
}
