/*
 * Parses a Set-Cookie header into a Cookie and checks its attributes and its name=value toString.
 * It also checks that equality and the hash code ignore the value.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CookieTest {
    @Test
    void setCookieIsParsedAndEqualCookiesHashAlike() {
        Cookie c = Cookie.parse("ASP.NET_SessionId=abc; Expires=Wed, 09 Jun 2027 10:18:14 GMT; path=/; secure");
        assertEquals("ASP.NET_SessionId=abc", c.toString());
        assertEquals("Wed, 09 Jun 2027 10:18:14 GMT", c.getExpires());
        assertEquals("/", c.getPath());
        assertTrue(c.isSecure());
        assertFalse(c.isDiscard());
        // d carries a different value and no expiry, yet it equals c and hashes alike.
        Cookie d = new Cookie("ASP.NET_SessionId", "other", "", "", "/", false, true);
        assertEquals(c, d);
        assertEquals(c.hashCode(), d.hashCode());
    }
}
