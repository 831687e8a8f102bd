package io.gallero.sdk.documentdata

import org.json.JSONArray
import org.json.JSONObject

/**
 * Outcome of verifying a document's parts against each other.
 */
data class DocumentVerificationReport(
    /**
     * True when every part passed its own rules and the parts agree on the fields they share.
     */
    val verificationPassed: Boolean,
    /**
     * One line per failed check: a field that failed its rules, or a field the parts disagree on.
     */
    val failedChecks: List<String>
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("verificationPassed", verificationPassed)
        put("failedChecks", JSONArray(failedChecks))
    }
}
