package com.elnodor.forecast;

/**
 * Single-byte text codec of the app (windows-1251). The bitmap font res/font.png and the record
 * stores hold text in these codes; CLDC phones often lack the charset, so the mapping is our own.
 */
public final class TextCodec {

    private static final String HEX = "0123456789ABCDEF";

    /** Cyrillic А-я, Ё, ё and ° to their 1251 codes, ASCII as is, anything else to '?' */
    public final byte[] toBytes(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            char c = s.charAt(i);
            int code;
            if (c < 0x80) code = c;
            else if (c >= '\u0410' && c <= '\u044F') code = c - 0x410 + 0xC0;
            else if (c == '\u0401') code = 0xA8;
            else if (c == '\u0451') code = 0xB8;
            else if (c == '\u00B0') code = 0xB0;
            else code = '?';
            b[i] = (byte) code;
        }
        return b;
    }

    /** The reverse of toBytes */
    public final String fromBytes(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        for (int i = 0; i < b.length; i++) {
            int code = b[i] & 0xFF;
            if (code >= 0xC0) sb.append((char) (code - 0xC0 + 0x410));
            else if (code == 0xA8) sb.append('\u0401');
            else if (code == 0xB8) sb.append('\u0451');
            else if (code == 0xB0) sb.append('\u00B0');
            else sb.append((char) code);
        }
        return sb.toString();
    }

    /** Percent-encodes the 1251 bytes of s for a URL query */
    public final String encode(String s) {
        byte[] b = toBytes(s);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int code = b[i] & 0xFF;
            if ((code >= 'a' && code <= 'z') || (code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) {
                sb.append((char) code);
            } else {
                sb.append('%').append(HEX.charAt(code >> 4)).append(HEX.charAt(code & 0xF));
            }
        }
        return sb.toString();
    }
}
