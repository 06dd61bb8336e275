/*
 * Declares an empty package-private class that has no members or behavior.
 */
package org.qualevik.zwlib;

class Placeholder {
}
