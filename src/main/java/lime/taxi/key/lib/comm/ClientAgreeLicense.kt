/*
 * Carries a send-to-server flag and an agreement version; Jackson skips unknown JSON properties
 * when reading it.
 */
package lime.taxi.key.lib.comm

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class ClientAgreeLicense(
	val sendingToServ: Boolean,
	val agreementVer: Int
) : Serializable
