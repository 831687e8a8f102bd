/*
 * Builds a Kotlin Pair keyed by the second argument, with the first wrapped in DocumentProperties.
 */
package io.gallero.sdk.barcode.entity;

import io.gallero.sdk.genericdocument.DocumentProperties;

import kotlin.Pair;
import kotlin.TuplesKt;

public abstract class EntityDocumentPairs {
    public static Pair toDocumentPair(String str, String str2) {
        return TuplesKt.to(str2, new DocumentProperties(str));
    }
}
