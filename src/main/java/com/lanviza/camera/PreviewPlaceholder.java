/*
 * Empty package-private class with no fields or methods.
 */
package com.lanviza.camera;

class PreviewPlaceholder {

}
