package io.gallero.sdk.licensing

/**
 * Why a licence is or is not usable; part of [LicenseInfo].
 */
enum class LicenseStatus {
    /** The licence is valid. */
    OKAY,

    /** No licence key has been installed. */
    NOT_SET,

    /** A licence key was installed but was not accepted. */
    INVALID;

    /**
     * Converts object instance to json string.
     */
    fun toJson() = this.name

    companion object {
        /**
         * Converts [json] string to the enum instance; valueOf throws for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String) = valueOf(json)
    }
}
