/*
 * Turns a native result code into a ScskResultException whose message is a fixed name for that
 * code, and does the same for a short list of small Java-side codes. Both methods are plain
 * switches in which every case throws, followed by a throw for unmatched values, so neither ever
 * returns normally; AlderelCryptoDevice calls scskErrorCode only after seeing a nonzero code.
 */
package com.alderel.scsk;

public class ScskErrorCase {
	
	/**
	 * Throws for every input, including 0, which has no case and becomes SCSK_UNKNOWN_ERROR;
	 * callers therefore test for success before calling. The code travels unchanged into the
	 * exception, where getErrorCode returns it and getErrorMsg returns the name.
	 */
	public static void scskErrorCode(int error_code) throws ScskResultException
	{
		// Cases have no break because each throws; a case added without a throw would fall through
		// into the case below it and be reported under that case's name.
		switch(error_code)
		{
		// Matching does not depend on order: -2113404927 is listed before -2113404928 here, and
		// each maps to its own name.
		case -2113404927:
		{
			// The name is the only text a caller gets; getErrorMsg returns exactly this string, so
			// code that compares messages depends on these spellings staying the same.
			throw new ScskResultException("SCSK_ERROR_MEMORY", error_code);
		}
		case -2113404928:
		{
			throw new ScskResultException("SCSK_ERROR_LOAD_LIBRARY", error_code);
		}
		// From here the cases rise by one with no gaps from -2113404926 up to -2113404869, so each
		// value in that range has its own name.
		case -2113404926:
		{
			throw new ScskResultException("SCSK_ERROR_PRIVATE_KEY_DEV", error_code);
		}
		case -2113404925:
		{
			throw new ScskResultException("SCSK_ERROR_PRIVATE_KEY_PASSWORD", error_code);
		}
		case -2113404924:
		{
			throw new ScskResultException("SCSK_ERROR_CERT_CHAIN_DEV", error_code);
		}
		case -2113404923:
		{
			throw new ScskResultException("SCSK_ERROR_CERT_CHAIN_PASSWORD", error_code);
		}
		case -2113404922:
		{
			throw new ScskResultException("SCSK_ERROR_CERT_DEV", error_code);
		}
		case -2113404921:
		{
			throw new ScskResultException("SCSK_ERROR_CERT_PASSWORD", error_code);
		}
		case -2113404920:
		{
			throw new ScskResultException("SCSK_ERROR_PRIVATE_KEY_TIME_OUT", error_code);
		}
		case -2113404919:
		{
			throw new ScskResultException("SCSK_ERROR_NO_ENOUGH_BUFFER", error_code);
		}
		case -2113404918:
		{
			throw new ScskResultException("SCSK_ERROR_INITIAL_SESSION", error_code);
		}
		case -2113404917:
		{
			throw new ScskResultException("SCSK_ERROR_CLEAR_SESSION", error_code);
		}
		case -2113404916:
		{
			throw new ScskResultException("SCSK_ERROR_SIGN", error_code);
		}
		case -2113404915:
		{
			throw new ScskResultException("SCSK_ERROR_VERIFY_SIGN", error_code);
		}
		case -2113404914:
		{
			throw new ScskResultException("SCSK_ERROR_DIGEST", error_code);
		}
		case -2113404913:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_CERT", error_code);
		}
		case -2113404912:
		{
			throw new ScskResultException("SCSK_ERROR_ENVELOPE", error_code);
		}
		case -2113404911:
		{
			throw new ScskResultException("SCSK_ERROR_GET_CERT_FROM_LDAP", error_code);
		}
		case -2113404910:
		{
			throw new ScskResultException("SCSK_ERROR_CERT_EXPIRED", error_code);
		}
		case -2113404909:
		{
			throw new ScskResultException("SCSK_ERROR_GET_CERT_CHAIN", error_code);
		}
		case -2113404908:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_CERT_CHAIN", error_code);
		}
		case -2113404907:
		{
			throw new ScskResultException("SCSK_ERROR_VERIFY_CERT_CHAIN", error_code);
		}
		case -2113404906:
		{
			throw new ScskResultException("SCSK_ERROR_CERT_REVOKED", error_code);
		}
		case -2113404905:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_CRL", error_code);
		}
		case -2113404904:
		{
			throw new ScskResultException("SCSK_ERROR_CONNECT_OCSP", error_code);
		}
		case -2113404903:
		{
			throw new ScskResultException("SCSK_ERROR_OCSP_REQ_ENCODE", error_code);
		}
		case -2113404902:
		{
			throw new ScskResultException("SCSK_ERROR_OCSP_RES", error_code);
		}
		case -2113404901:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_OCSP_RES", error_code);
		}
		case -2113404900:
		{
			throw new ScskResultException("SCSK_ERROR_OCSP_RES_EXPIRED", error_code);
		}
		case -2113404899:
		{
			throw new ScskResultException("SCSK_ERROR_OCSP_RES_VERIFY_SIGN", error_code);
		}
		case -2113404898:
		{
			throw new ScskResultException("SCSK_ERROR_CERT_STATUS_UNKNOWN", error_code);
		}
		case -2113404897:
		{
			throw new ScskResultException("SCSK_ERROR_SYN_CRYPT", error_code);
		}
		case -2113404896:
		{
			throw new ScskResultException("SCSK_ERROR_GET_CERT_INFO", error_code);
		}
		case -2113404895:
		{
			throw new ScskResultException("SCSK_ERROR_GET_CERT_DETAIL", error_code);
		}
		case -2113404894:
		{
			throw new ScskResultException("SCSK_ERROR_GET_CERT_UNIQUE_ID", error_code);
		}
		case -2113404893:
		{
			throw new ScskResultException("SCSK_ERROR_GET_CERT_EXTENSION", error_code);
		}
		case -2113404892:
		{
			throw new ScskResultException("SCSK_ERROR_PEM_ENCODE", error_code);
		}
		case -2113404891:
		{
			throw new ScskResultException("SCSK_ERROR_PEM_DECODE", error_code);
		}
		case -2113404890:
		{
			throw new ScskResultException("SCSK_ERROR_GEN_RANDOM", error_code);
		}
		case -2113404889:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_P12_PARAM", error_code);
		}
		case -2113404888:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_PRIVATE_KEY", error_code);
		}
		case -2113404887:
		{
			throw new ScskResultException("SCSK_ERROR_KEY_PAIR", error_code);
		}
		case -2113404886:
		{
			throw new ScskResultException("SCSK_ERROR_P12_ENCODE", error_code);
		}
		case -2113404885:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_P12", error_code);
		}
		case -2113404884:
		{
			throw new ScskResultException("SCSK_ERROR_P12_DECODE", error_code);
		}
		case -2113404883:
		{
			throw new ScskResultException("SCSK_ERROR_ASYN_CRYPT", error_code);
		}
		case -2113404882:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_OID", error_code);
		}
		case -2113404881:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_LDAP_ADDRESS", error_code);
		}
		case -2113404880:
		{
			throw new ScskResultException("SCSK_ERROR_LDAP_ADDRESS", error_code);
		}
		case -2113404879:
		{
			throw new ScskResultException("SCSK_ERROR_LDAP_CONNECT", error_code);
		}
		case -2113404878:
		{
			throw new ScskResultException("SCSK_ERROR_LDAP_BIND", error_code);
		}
		case -2113404877:
		{
			throw new ScskResultException("SCSK_ERROR_OID_NOT_FOUND", error_code);
		}
		case -2113404876:
		{
			throw new ScskResultException("SCSK_ERROR_GET_CERT_CLASS", error_code);
		}
		case -2113404875:
		{
			throw new ScskResultException("SCSK_ERROR_READ_CONFIG", error_code);
		}
		case -2113404874:
		{
			throw new ScskResultException("SCSK_ERROR_PRIKEY_NOT_LOAD", error_code);
		}
		case -2113404873:
		{
			throw new ScskResultException("SCSK_ERROR_PRIVATE_KEY_PASSWORD_LEN", error_code);
		}
		case -2113404872:
		{
			throw new ScskResultException("SCSK_ERROR_PRETREATMENT", error_code);
		}
		case -2113404871:
		{
			throw new ScskResultException("SCSK_ERROR_SESSION", error_code);
		}
		case -2113404870:
		{
			throw new ScskResultException("SCSK_ERROR_INVALID_EC", error_code);
		}
		case -2113404869:
		{
			throw new ScskResultException("SCSK_ERROR_CERT_STATUS_EXCETPTION", error_code);
		}
		// The sequence skips from -2113404869 to -2113404864: the four values -2113404868 through
		// -2113404865 have no case and end at the final throw as SCSK_UNKNOWN_ERROR.
		case -2113404864:
		{
			throw new ScskResultException("SCSK_ERROR_GEN_KEYPAIR", error_code);
		}
		case -2113404863:
		{
			throw new ScskResultException("SCSK_ERROR_GET_PUBKEY", error_code);
		}
		case -2113404862:
		{
			throw new ScskResultException("SCSK_ERROR_ENCODE_PKCS10", error_code);
		}
		case -2113404861:
		{
			throw new ScskResultException("SCSK_ERROR_DECODE_PKCS10", error_code);
		}
		case -2113404860:
		{
			throw new ScskResultException("SCSK_ERROR_DECODE_NE_PKCS10", error_code);
		}
		case -2113404859:
		{
			throw new ScskResultException("SCSK_ERROR_ENCODE_CERT", error_code);
		}
		case -2113404858:
		{
			throw new ScskResultException("SCSK_ERROR_DECODE_PUBKEY", error_code);
		}
		case -2113404857:
		{
			throw new ScskResultException("SCSK_ERROR_DECODE_PRIKEY", error_code);
		}
		// -2113404856 has no case, so it is reported as SCSK_UNKNOWN_ERROR, not as one of its
		// neighbours.
		case -2113404855:
		{
			throw new ScskResultException("SCSK_ERROR_GET_SESSION_KEY", error_code);
		}
		// Another skip: -2113404854 through -2113404849 match nothing; from -2113404848 the cases
		// again rise by one up to -2113404831.
		case -2113404848:
		{
			throw new ScskResultException("SCSK_ERROR_DEVICE_PORT", error_code);
		}
		case -2113404847:
		{
			throw new ScskResultException("SCSK_ERROR_NO_DEVICE", error_code);
		}
		case -2113404846:
		{
			throw new ScskResultException("SCSK_ERROR_DEVICE_DRIVER", error_code);
		}
		case -2113404845:
		{
			throw new ScskResultException("SCSK_ERROR_CONNECT", error_code);
		}
		case -2113404844:
		{
			throw new ScskResultException("SCSK_ERROR_DEVICE_LOCKED", error_code);
		}
		case -2113404843:
		{
			throw new ScskResultException("SCSK_ERROR_GET_LOCK_COUNT", error_code);
		}
		case -2113404842:
		{
			throw new ScskResultException("SCSK_ERROR_GET_DEVICE_PORT", error_code);
		}
		case -2113404841:
		{
			throw new ScskResultException("SCSK_ERROR_MORE_THAN_ONE_DEVICE", error_code);
		}
		case -2113404840:
		{
			throw new ScskResultException("SCSK_ERROR_AUTO_DETECT_DEVICE", error_code);
		}
		case -2113404839:
		{
			throw new ScskResultException("SCSK_ERROR_DEV_UNRECOGNIZE", error_code);
		}
		case -2113404838:
		{
			throw new ScskResultException("SCSK_ERROR_NOT_SUPPORTED", error_code);
		}
		case -2113404837:
		{
			throw new ScskResultException("SCSK_ERROR_PARAM", error_code);
		}
		case -2113404836:
		{
			throw new ScskResultException("SCSK_ERROR_CERTCHAIN_VERIFY_FAIL", error_code);
		}
		case -2113404835:
		{
			throw new ScskResultException("SCSK_ERROR_SEAL_NO_ENOUGH", error_code);
		}
		case -2113404834:
		{
			throw new ScskResultException("SCSK_ERROR_CHANGE_PASS", error_code);
		}
		case -2113404833:
		{
			throw new ScskResultException("SCSK_ERROR_P5_PADDING", error_code);
		}
		case -2113404832:
		{
			throw new ScskResultException("SCSK_ERROR_DEV_SETFILE", error_code);
		}
		// -2113404831 is the largest value matched; any code above it, including positive codes,
		// reaches the final throw.
		case -2113404831:
		{
			throw new ScskResultException("SCSK_ERROR_DEV_GETFILE", error_code);
		}
		}
		// Reached by any value not listed above, e.g. 0, 1 or -2113404866; the input code is still
		// stored on the exception so callers can tell unmatched codes apart.
		throw new ScskResultException("SCSK_UNKNOWN_ERROR", error_code);
	}
	
	/**
	 * Same pattern for a separate small range: 1, 2 and 3 map to their ANDROID_ names, and any
	 * other value, 0 and negatives included, becomes UNKOWNED_EXCEPTION.
	 */
	public static void javaErrorCode(int error_code) throws ScskResultException
	{
		// As in scskErrorCode, each case ends in a throw, which is what keeps one case from
		// running into the next.
		switch (error_code) {
        case 1: {
        	// The thrown code equals the input, so getErrorCode on this exception returns 1.
        	throw new ScskResultException("ANDROID_INCORRECT_CERT", error_code);
        }
        case 2: {
        	throw new ScskResultException("ANDROID_WRONG_ASYMID", error_code);
        }
        case 3: {
        	throw new ScskResultException("ANDROID_NO_SUCH_PROVIDER", error_code);
        }
		}
		throw new ScskResultException("UNKOWNED_EXCEPTION", error_code);
	}
}
