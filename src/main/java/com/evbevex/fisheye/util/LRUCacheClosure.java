/*
 * Empty package-private class with no members.
 */
package com.evbevex.fisheye.util;

class LRUCacheClosure
{
}
