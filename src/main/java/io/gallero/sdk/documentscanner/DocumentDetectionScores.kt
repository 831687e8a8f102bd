package io.gallero.sdk.documentscanner

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

/**
 * A score represents the probability of how well a document is visible inside an image.
 * A value of 1 means the best result, 0 the worst.
 *
 * E.g. a low [sizeScore] means the document is too small for a good recognition,
 * a low [distanceScore] means the document is close to the borders of the image,
 * a low [aspectRatioScore] means the document is stretched and provides a high probability
 * for being not the document in expected dimensions.
 *
 * All of those scores combined result in the [totalScore].
 *
 * @property totalScore represents the probability of how well the document is visible inside the image.
 * @property distanceScore represents the probability how close the document is to the image borders.
 * @property angleScore represents the probability how sharp the angles of the document are.
 * @property sizeScore represents the probability for the document size (not too small).
 * @property aspectRatioScore represents the probability how well the document's aspect ratio looks like
 *  what we expect (i.e. not too stretched or squished).
 * @property lineCoverageScore represents the probability of the document is fully visible.
 * @property widthScore represents the probability of the document visible in the width of the image.
 * @property heightScore represents the probability of the document visible in the height of the image.
 */

public data class DocumentDetectionScores(
        val totalScore: Double,
        val distanceScore: Double,
        val angleScore: Double,
        val sizeScore: Double,
        val aspectRatioScore: Double,
        val lineCoverageScore: Double,
        val widthScore: Double,
        val heightScore: Double
) : Parcelable {
    /**
     * Every key must be present: getValue throws for a missing key, and a null or non-numeric
     * value fails the cast. Any Number is accepted, so an integer 1 becomes 1.0.
     */
    public constructor(source: Map<String, Any?>) : this(
            totalScore = (source.getValue("totalScore") as Number).toDouble(),
            distanceScore = (source.getValue("distanceScore") as Number).toDouble(),
            angleScore = (source.getValue("angleScore") as Number).toDouble(),
            sizeScore = (source.getValue("sizeScore") as Number).toDouble(),
            aspectRatioScore = (source.getValue("aspectRatioScore") as Number).toDouble(),
            lineCoverageScore = (source.getValue("lineCoverageScore") as Number).toDouble(),
            widthScore = (source.getValue("widthScore") as Number).toDouble(),
            heightScore = (source.getValue("heightScore") as Number).toDouble(),
    )

    @Throws(JSONException::class)
    public constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Key names must match the ones read by the map constructor, so toJson output can be
        // parsed back into an equal instance.
        put("totalScore", totalScore)
                put("distanceScore", distanceScore)
                put("angleScore", angleScore)
                put("sizeScore", sizeScore)
                put("aspectRatioScore", aspectRatioScore)
                put("lineCoverageScore", lineCoverageScore)
                put("widthScore", widthScore)
                put("heightScore", heightScore)
    }

    /**
     * All fields are primitive doubles, so this copy shares no state with the original.
     */
    public fun clone_2(): DocumentDetectionScores = DocumentDetectionScores(
            totalScore = totalScore,
            distanceScore = distanceScore,
            angleScore = angleScore,
            sizeScore = sizeScore,
            aspectRatioScore = aspectRatioScore,
            lineCoverageScore = lineCoverageScore,
            widthScore = widthScore,
            heightScore = heightScore,
    )

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Values are written positionally with no keys. This order must stay identical to the read
        // order in createFromParcel, or scores are silently swapped.
        dest.writeDouble(totalScore)
        dest.writeDouble(distanceScore)
        dest.writeDouble(angleScore)
        dest.writeDouble(sizeScore)
        dest.writeDouble(aspectRatioScore)
        dest.writeDouble(lineCoverageScore)
        dest.writeDouble(widthScore)
        dest.writeDouble(heightScore)
    }

    /**
     * The type argument is nullable so newArray can return arrays of nulls.
     */
    public companion object CREATOR : Parcelable.Creator<DocumentDetectionScores?> {
        override fun createFromParcel(parcel: Parcel): DocumentDetectionScores {
            // Reads in the exact order used by writeToParcel.
            return DocumentDetectionScores(
                    totalScore = parcel.readDouble(),
                    distanceScore = parcel.readDouble(),
                    angleScore = parcel.readDouble(),
                    sizeScore = parcel.readDouble(),
                    aspectRatioScore = parcel.readDouble(),
                    lineCoverageScore = parcel.readDouble(),
                    widthScore = parcel.readDouble(),
                    heightScore = parcel.readDouble(),
            )
        }

        override fun newArray(size: Int): Array<DocumentDetectionScores?> {
            return arrayOfNulls(size)
        }
    }
}
