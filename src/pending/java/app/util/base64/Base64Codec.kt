/*
 * Converts byte arrays to padded Base64 text and back. encode turns every 3 input bytes into 4
 * symbols from the supplied alphabet, which is the standard one by default, and pads a short final
 * group with '='. decode accepts symbols from both the standard and the URL-safe sets and skips
 * whitespace. It returns null on any other character, or when a single symbol is left over at the
 * end.
 */
package app.util.base64

internal object Base64Codec {
    private val standardAlphabet =
        base64Alphabet.create("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray()
    private val urlSafeAlphabet =
        base64Alphabet.create("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").toByteArray()

    fun encode(input: ByteArray, alphabet: ByteArray = standardAlphabet): String {
        // The output size rounds up to whole 4-character groups: 5 input bytes give (5 + 2) / 3 *
        // 4 = 8.
        val output = ByteArray((input.size + 2) / 3 * 4)
        var inputIndex = 0
        var outputIndex = 0
        // This is the length covered by complete 3-byte groups. For 5 bytes it is 3, and the 2
        // leftover bytes are handled after the loop.
        val inputLength = input.size - (input.size % 3)

        while (inputIndex < inputLength) {
            val byte0 = input[inputIndex++].toInt()
            val byte1 = input[inputIndex++].toInt()
            val byte2 = input[inputIndex++].toInt()

            // Infix bit operators evaluate left to right, so this is (byte0 and 0xff) ushr 2. The
            // mask drops the sign extension from toInt, so byte 0xFF gives index 63 instead of a
            // negative value.
            output[outputIndex++] = alphabet[byte0 and 0xff ushr 2]
            output[outputIndex++] = alphabet[(byte0 and 0x03 shl 4) or (byte1 and 0xff ushr 4)]
            output[outputIndex++] = alphabet[(byte1 and 0x0f shl 2) or (byte2 and 0xff ushr 6)]
            output[outputIndex++] = alphabet[byte2 and 0x3f]
        }

        // One leftover byte produces 2 symbols plus "==", and two produce 3 symbols plus "=". A
        // remainder of 0 writes nothing more.
        when (input.size - inputLength) {
            1 -> {
                val byte0 = input[inputIndex].toInt()
                output[outputIndex++] = alphabet[byte0 and 0xff ushr 2]
                output[outputIndex++] = alphabet[byte0 and 0x03 shl 4]
                output[outputIndex++] = '='.toByte()
                output[outputIndex] = '='.toByte()
            }
            2 -> {
                val byte0 = input[inputIndex++].toInt()
                val byte1 = input[inputIndex].toInt()
                output[outputIndex++] = alphabet[byte0 and 0xff ushr 2]
                output[outputIndex++] = alphabet[(byte0 and 0x03 shl 4) or (byte1 and 0xff ushr 4)]
                output[outputIndex++] = alphabet[byte1 and 0x0f shl 2]
                output[outputIndex] = '='.toByte()
            }
        }

        return Base64Text.fromBytes(output)
    }

    fun decode(encoded: String): ByteArray? {
        var limit = encoded.length
        // Padding and whitespace are trimmed only from the end. An '=' anywhere earlier falls to
        // the else branch below and makes decode return null.
        while (limit > 0 && (encoded[limit - 1] == '=' ||
                encoded[limit - 1] == '\n' ||
                encoded[limit - 1] == '\r' ||
                encoded[limit - 1] == ' ' ||
                encoded[limit - 1] == '\t')) {
            limit--
        }

        // This is an upper bound of 6 bits per remaining character, computed in Long so the
        // multiplication cannot overflow; "AQID" gives 4 * 6 / 8 = 3. Skipped interior whitespace
        // can make it larger than needed, and the final copy trims the excess.
        val out = ByteArray((limit.toLong() * 6 / 8).toInt())
        var outCount = 0
        var inCount = 0

        var word = 0
        for (pos in 0 until limit) {
            val c = encoded[pos].toInt()

            val bits: Int
            // Whitespace hits continue before inCount is incremented, so it never shifts the
            // 4-character grouping.
            bits = when (c) {
                in 'A'.toInt()..'Z'.toInt() -> c - 'A'.toInt()
                in 'a'.toInt()..'z'.toInt() -> c - 'a'.toInt() + 26
                in '0'.toInt()..'9'.toInt() -> c - '0'.toInt() + 52
                '+'.toInt(), '-'.toInt() -> 62
                '/'.toInt(), '_'.toInt() -> 63
                '\n'.toInt(), '\r'.toInt(), ' '.toInt(), '\t'.toInt() -> continue
                else -> return null
            }

            // Append this char's 6 bits to the word.
            word = word shl 6 or bits

            inCount++
            // For every 4 chars of input, we accumulate 24 bits of output.
            // Emit 3 bytes.
            if (inCount % 4 == 0) {
                // word keeps growing past 24 bits, but toByte keeps only the low 8 bits of each
                // shift, so only the last four symbols affect the output.
                out[outCount++] = (word shr 16).toByte()
                out[outCount++] = (word shr 8).toByte()
                out[outCount++] = word.toByte()
            }
        }

        val lastWordChars = inCount % 4
        when (lastWordChars) {
            1 -> // We read 1 char followed by "===". But 6 bits is a truncated byte! Fail.
                return null
            2 -> {
                // We read 2 char followed by "==". Emit 1 byte with 8 of 12 bits.
                word = word shl 12
                // For example, "QQ==" gives word 16 shl 6 or 16 = 1040. Shifting left by 12 makes
                // 0x410000, which emits the single byte 0x41.
                out[outCount++] = (word shr 16).toByte()
            }
            3 -> {
                // We read 3 char followed by "=". Emit 2 bytes for 16 of 18 bits.
                word = word shl 6
                out[outCount++] = (word shr 16).toByte()
                out[outCount++] = (word shr 8).toByte()
            }
        }

        // If we sized our out array perfectly, we're done.
        if (outCount == out.size) {
            return out
        }

        // Copy the decoded bytes to a new, right-sized array.
        return out.copyOf(outCount)
    }
}
