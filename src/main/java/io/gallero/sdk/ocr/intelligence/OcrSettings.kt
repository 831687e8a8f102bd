package io.gallero.sdk.ocr.intelligence

/**
 * Settings shared by every OCR run of the SDK (engine manager, OCR composer, PDF with OCR).
 *
 * @property binarizeImage whether each image is binarized before recognition.
 */
class OcrSettings private constructor(val binarizeImage: Boolean) {

    /**
     * Builds [OcrSettings]; images are not binarized unless asked.
     */
    class Builder {
        private var binarizeImage: Boolean = false

        /** Sets whether each image is binarized before recognition. */
        fun binarizeImage(binarizeImage: Boolean): Builder {
            this.binarizeImage = binarizeImage
            return this
        }

        fun build(): OcrSettings = OcrSettings(binarizeImage)
    }
}
