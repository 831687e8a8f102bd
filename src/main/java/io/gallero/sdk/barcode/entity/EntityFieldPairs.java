/*
 * Builds a Kotlin Pair keyed by the last argument, with a FieldProperties value built from the
 * first argument and the display state.
 */
package io.gallero.sdk.barcode.entity;

import io.gallero.sdk.genericdocument.FieldProperties;

import kotlin.Pair;
import kotlin.TuplesKt;

public abstract class EntityFieldPairs {
    public static Pair toFieldPair(String str, FieldProperties.DisplayState displayState, String str2) {
        return TuplesKt.to(str2, new FieldProperties(str, displayState));
    }
}
