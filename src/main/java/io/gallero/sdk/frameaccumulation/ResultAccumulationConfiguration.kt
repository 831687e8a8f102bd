/*
 * Holds the settings for accumulating field results across frames and converts them to and from a
 * key-value map, a JSONObject and an Android Parcel. The map constructor reads the same four keys
 * that toJson writes and falls back to each default when a key is absent. Parcel writing and
 * reading must keep the same field order: method name, int, double, int.
 */
package io.gallero.sdk.frameaccumulation

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class ResultAccumulationConfiguration(

	var	/**
	 * Whether exact same field values are required.
	 */

	confirmationMethod: ConfirmationMethod = ConfirmationMethod.EXACT,

	var	/**
	 * Minimum number of confirmations required to consider a field value as detected.
	 */

	minConfirmations: Int = 3,

	var	/**
	 * Minimum confidence for a stable field value.
	 */

	minConfidenceForStableField: Double = 0.8,

	var	/**
	 * automatically clear the buffered field value if a field is not detected over a [autoClearThreshold] number of consecutive frames.
	 */

	autoClearThreshold: Int = 4

):
		Parcelable {

	

	/**
	 * A present key must hold the right type, or the cast fails; a name not among the enum
	 * constants makes fromJson throw. Numbers are narrowed, so 3.7 for minConfirmations becomes 3.
	 */
	constructor(source: Map<String, Any?>): this(
		if (source.containsKey("confirmationMethod")) ConfirmationMethod.fromJson(source["confirmationMethod"] as String) else (ConfirmationMethod.EXACT),
		if (source.containsKey("minConfirmations")) (source["minConfirmations"] as Number).toInt() else (3),
		if (source.containsKey("minConfidenceForStableField")) (source["minConfidenceForStableField"] as Number).toDouble() else (0.8),
		if (source.containsKey("autoClearThreshold")) (source["autoClearThreshold"] as Number).toInt() else (4)
	)

	constructor(json: JSONObject): this(json.toMap())

	/**
	 * The method is written by constant name, so fromJson can parse it back.
	 */
	fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
		put("confirmationMethod", confirmationMethod.toJson())
		put("minConfirmations", minConfirmations)
		put("minConfidenceForStableField", minConfidenceForStableField)
		put("autoClearThreshold", autoClearThreshold)
	}

	/**
	 * All fields are an enum or primitives, so the copy shares nothing mutable.
	 */
	fun clone() = ResultAccumulationConfiguration(
		confirmationMethod,
		minConfirmations,
		minConfidenceForStableField,
		autoClearThreshold)

	companion object {
		// @JvmField exposes CREATOR as the static field Android looks up when unparcelling.
		@JvmField
		val CREATOR: Parcelable.Creator<ResultAccumulationConfiguration> = Creator()

		@JvmStatic
		fun default() = ResultAccumulationConfiguration()
	}

	class Creator : Parcelable.Creator<ResultAccumulationConfiguration> {
		/**
		 * Reads in exactly the order writeToParcel writes; !! throws on a null string.
		 */
		override fun createFromParcel(parcel: Parcel) = ResultAccumulationConfiguration(
			ConfirmationMethod.valueOf(parcel.readString()!!),
			parcel.readInt(),
			parcel.readDouble(),
			parcel.readInt())
		override fun newArray(size: Int) = Array<ResultAccumulationConfiguration?>(size) { null }
	}

	override fun describeContents(): Int = 0

	/**
	 * This order is the wire format; any change must be mirrored in createFromParcel.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeString(confirmationMethod.name)
		writeInt(minConfirmations)
		writeDouble(minConfidenceForStableField)
		writeInt(autoClearThreshold)
	}


}
