/*
 * A plain holder of two mutable public offsets, with no behaviour.
 */
package com.garreza.photo.activity;

/**
 * Offset of the photo inside the frame/pattern of the editor, in bitmap pixels.
 */
public class TransformState {
    public float translateX;
    public float translateY;
}
