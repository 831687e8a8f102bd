package io.gallero.sdk.frameaccumulation

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class AccumulatedResultsVerifierConfiguration(

	var	/**
	 * The maximum number of frames which are accumulated when verifying the frames for an equal scanning result.
	 */

	maximumNumberOfAccumulatedFrames: Int = 3,

	var	/**
	 * The minimum number of frames in which the scanning results must be detected for the verifier to accept it. Must be smaller or equal to [maximumNumberOfAccumulatedFrames].
	 */

	minimumNumberOfRequiredFramesWithEqualScanningResult: Int = 2

):
		Parcelable {

	

	/**
	 * Absent keys fall back to the primary defaults, 3 and 2. Any Number is accepted and truncated
	 * by toInt, for example 2.9 becomes 2.
	 */
	constructor(source: Map<String, Any?>): this(
		if (source.containsKey("maximumNumberOfAccumulatedFrames")) (source["maximumNumberOfAccumulatedFrames"] as Number).toInt() else (3),
		if (source.containsKey("minimumNumberOfRequiredFramesWithEqualScanningResult")) (source["minimumNumberOfRequiredFramesWithEqualScanningResult"] as Number).toInt() else (2)
	)

	constructor(json: JSONObject): this(json.toMap())

	/**
	 * Keys must stay identical to those read by the Map constructor for output to be read back.
	 */
	fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
		put("maximumNumberOfAccumulatedFrames", maximumNumberOfAccumulatedFrames)
		put("minimumNumberOfRequiredFramesWithEqualScanningResult", minimumNumberOfRequiredFramesWithEqualScanningResult)
	}

	fun clone() = AccumulatedResultsVerifierConfiguration(
		maximumNumberOfAccumulatedFrames,
		minimumNumberOfRequiredFramesWithEqualScanningResult)

	companion object {
		// Android looks up CREATOR as a static field, which @JvmField provides.
		@JvmField
		val CREATOR: Parcelable.Creator<AccumulatedResultsVerifierConfiguration> = Creator()

		@JvmStatic
		fun default() = AccumulatedResultsVerifierConfiguration()
	}

	class Creator : Parcelable.Creator<AccumulatedResultsVerifierConfiguration> {
		/**
		 * Reads fields in the order writeToParcel writes them. Changing one order requires
		 * changing the other.
		 */
		override fun createFromParcel(parcel: Parcel) = AccumulatedResultsVerifierConfiguration(
			parcel.readInt(),
			parcel.readInt())
		override fun newArray(size: Int) = Array<AccumulatedResultsVerifierConfiguration?>(size) { null }
	}

	override fun describeContents(): Int = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeInt(maximumNumberOfAccumulatedFrames)
		writeInt(minimumNumberOfRequiredFramesWithEqualScanningResult)
	}


}
