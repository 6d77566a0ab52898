package id.co.galrirex.foundation.auth.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Date;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {

    @Test
    void signatureSplitsIntoItsUidAndToken() {
        String uid = PasswordUtil.generateTokenId();
        String token = PasswordUtil.generateToken("demo", "key", new Date(), PasswordUtil.generateTokenId());
        String signature = PasswordUtil.encodeSignature(uid, token);

        assertThat(uid).hasSize(36).doesNotContain("-");
        assertThat(PasswordUtil.decodeSignatureUid(signature)).isEqualTo(uid);
        assertThat(PasswordUtil.decodeSignatureToken(signature)).isEqualTo(token);
        assertThat(PasswordUtil.decodeSignatureUid(uid)).isNull();
        assertThat(PasswordUtil.decodeSignatureToken(null)).isNull();
    }

    @Test
    void bcryptPasswordsMatchTheirRawText() {
        String hash = PasswordUtil.encodeBCryptPassword("test123");
        assertThat(hash).isNotEqualTo(PasswordUtil.encodeBCryptPassword("test123"));
        assertThat(PasswordUtil.matchesBCryptPassword("test123", hash)).isTrue();
        assertThat(PasswordUtil.matchesBCryptPassword("test124", hash)).isFalse();
    }
}
