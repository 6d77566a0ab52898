/*
 * Checks that PasswordUtil's two signature decoders answer null, rather than failing, both for a
 * null signature and for a lone generated token id, which the test treats as too short.
 */
package id.co.galrirex.foundation.auth.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {

    @Test
    void aMissingOrTooShortSignatureHasNoUidAndNoToken() {
        String uid = PasswordUtil.generateTokenId();

        assertThat(PasswordUtil.decodeSignatureUid(null)).isNull();
        assertThat(PasswordUtil.decodeSignatureToken(null)).isNull();
        assertThat(PasswordUtil.decodeSignatureUid(uid)).isNull();
        assertThat(PasswordUtil.decodeSignatureToken(uid)).isNull();
    }
}
