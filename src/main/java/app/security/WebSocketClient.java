/*
 * Minimal WebSocket client over a plain TCP socket that performs the opening handshake and
 * exchanges binary messages. handshake must be called first. It opens the socket, sends the
 * upgrade request with a random key, reads the response header byte by byte, and checks status 101
 * and the Upgrade, Connection and Sec-WebSocket-Accept headers; only after that does it create the
 * buffered input stream. sendFrame then writes one masked binary frame and blocks until a whole
 * binary message arrives, joining fragments and skipping other frame types.
 */
package app.security;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.SocketFactory;

public final class WebSocketClient {
    public BufferedInputStream input;
    public BufferedOutputStream output;
    /**
     * Source of the four-byte mask that each outgoing frame gets.
     */
    public final SecureRandom random;
    public Socket socket;
    public final URI uri;
    /**
     * Extra request headers written after the fixed ones; keys and values must be Strings because
     * they are cast when written.
     */
    public final HashMap headers;

    public WebSocketClient(URI uri) {
        this.uri = uri;
        this.headers = new HashMap();
        this.random = new SecureRandom();
    }

    public final void handshake() throws IOException {
        // The 4000 ms limit covers both the connect and every later read, so a silent server makes
        // handshake or sendFrame fail with a timeout instead of blocking.
        this.socket = SocketFactory.getDefault().createSocket();
        this.socket.setSoTimeout(4000);
        this.socket.connect(new InetSocketAddress(this.uri.getHost(), this.uri.getPort() == -1 ? 80 : this.uri.getPort()), 4000);
        this.output = new BufferedOutputStream(this.socket.getOutputStream(), 65536);
        // Sixteen random bytes, Base64-encoded without line breaks, form the Sec-WebSocket-Key
        // whose digest the server must send back.
        byte[] keyBytes = new byte[16];
        new SecureRandom().nextBytes(keyBytes);
        String key = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
        StringBuilder sb = new StringBuilder();
        String rawPath = this.uri.getRawPath();
        String rawQuery = this.uri.getRawQuery();
        // An empty path becomes "/" and a raw query is appended; for example path "/chat" and
        // query "a=1" give "GET /chat?a=1 HTTP/1.1".
        if (rawPath == null || rawPath.isEmpty()) {
            rawPath = "/";
        }
        String target;
        if (rawQuery == null || rawQuery.isEmpty()) {
            target = rawPath;
        } else {
            target = rawPath + "?" + rawQuery;
        }
        sb.append("GET " + target + " HTTP/1.1");
        sb.append("\r\n");
        // Host carries the port only when the URI names one, matching the address the socket
        // connected to.
        sb.append("Host: " + (this.uri.getPort() == -1 ? this.uri.getHost() : this.uri.getHost() + ":" + this.uri.getPort()));
        sb.append("\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n");
        sb.append("Sec-WebSocket-Key: " + key);
        sb.append("\r\nSec-WebSocket-Version: 13\r\n");
        for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
            sb.append(((String) entry.getKey()) + ": " + ((String) entry.getValue()));
            sb.append("\r\n");
        }
        // This extra line break is the blank line that ends the request header block.
        sb.append("\r\n");
        this.output.write(sb.toString().getBytes(Charset.forName("ASCII")));
        this.output.flush();
        // The response is read one byte at a time from the raw stream, so no byte after the header
        // is consumed before the buffered stream is created.
        InputStream inputStream = this.socket.getInputStream();
        LinkedList lines = new LinkedList();
        StringBuilder line = new StringBuilder();
        int count = 0;
        boolean lineEnded = false;
        int newCount;
        // Lines may end with CRLF or a bare LF; a CR followed by anything else is rejected.
        // lineEnded records whether the previous line break closed a line, so a second break in a
        // row marks the blank line.
        while (true) {
            int read = inputStream.read();
            if (read == -1) {
                throw new IOException("Unexpected end of stream");
            }
            char c = (char) read;
            newCount = count + 1;
            boolean blankLine = false;
            if (c == '\r') {
                int next = inputStream.read();
                if (next == -1) {
                    throw new IOException("Unexpected end of stream");
                }
                newCount = count + 2;
                if ((char) next != '\n') {
                    throw new IOException("Invalid handshake format");
                }
                if (lineEnded) {
                    blankLine = true;
                } else {
                    lineEnded = true;
                    lines.offer(line.toString());
                    line.setLength(0);
                }
            } else if (c != '\n') {
                line.append(c);
                lineEnded = false;
                // newCount counts every byte read, CRLF as two. Past 16392 the partial line is
                // kept and the loop stops.
                if (newCount > 16392) {
                    lines.offer(line.toString());
                    line.setLength(0);
                }
            } else if (lineEnded) {
                blankLine = true;
            } else {
                lineEnded = true;
                lines.offer(line.toString());
                line.setLength(0);
            }
            // an empty line ends the response header block
            if (blankLine || newCount > 16392) {
                break;
            }
            count = newCount;
        }
        // An oversized header is reported as an unchecked RuntimeException, which a catch for
        // IOException alone does not catch.
        if (newCount > 16392) {
            throw new RuntimeException("Entity too large");
        }
        String statusLine = (String) lines.poll();
        if (statusLine == null) {
            throw new IOException("There is no status line");
        }
        // The code is the second space-separated token; for example "HTTP/1.1 101 Switching
        // Protocols" yields "101", and any other code fails.
        String[] statusParts = statusLine.split(" ");
        if (statusParts.length <= 1) {
            throw new IOException("Invalid status line format");
        }
        String statusCode = statusParts[1];
        if (!statusCode.equals("101")) {
            throw new IOException("Invalid status code. Expected 101, received: " + statusCode);
        }
        // Names are looked up case-insensitively. Every line after the status line must contain a
        // colon and is split at the first one only, so values that contain colons stay whole. A
        // repeated name keeps its last value.
        TreeMap responseHeaders = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            String[] pair = ((String) iterator.next()).split(":", 2);
            if (pair.length != 2) {
                throw new IOException("Invalid headers format");
            }
            responseHeaders.put(pair[0].trim(), pair[1].trim());
        }
        String upgrade = (String) responseHeaders.get("Upgrade");
        if (upgrade == null) {
            throw new IOException("There is no header named Upgrade");
        }
        // The value is lower-cased first, so "WebSocket" in any case passes.
        upgrade = upgrade.toLowerCase();
        if (!upgrade.equals("websocket")) {
            throw new IOException("Invalid value for header Upgrade. Expected: websocket, received: " + upgrade);
        }
        String connection = (String) responseHeaders.get("Connection");
        if (connection == null) {
            throw new IOException("There is no header named Connection");
        }
        // After lower-casing, the value must be exactly "upgrade".
        connection = connection.toLowerCase();
        if (!connection.equals("upgrade")) {
            throw new IOException("Invalid value for header Connection. Expected: upgrade, received: " + connection);
        }
        String accept = (String) responseHeaders.get("Sec-WebSocket-Accept");
        if (accept == null) {
            throw new IOException("There is no header named Sec-WebSocket-Accept");
        }
        // the server must answer with the digest of the key and the WebSocket GUID
        String acceptSource = key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        try {
            // The digest algorithm name comes from a stored configuration value. The Base64 of the
            // digest must match the header exactly, including case, and a missing algorithm
            // surfaces as an unchecked RuntimeException.
            MessageDigest instance = MessageDigest.getInstance(com.norvirex.rdna.SecretBytes.readString(ConfigKey.VALUE7));
            instance.update(acceptSource.getBytes(Charset.forName("ASCII")));
            String expected = Base64.encodeToString(instance.digest(), Base64.NO_WRAP);
            if (!accept.equals(expected)) {
                throw new IOException("Invalid value for header Sec-WebSocket-Accept. Expected: " + expected + ", received: " + accept);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Your platform does not support the SHA-1 algorithm");
        }
        // Created only after the header is consumed, so any frame the server sends right after the
        // handshake is left for sendFrame to read.
        this.input = new BufferedInputStream(inputStream, 65536);
    }

    /**
     * Sends the payload as one binary frame and returns the next whole binary message from the
     * server, or null if the stream ends where a frame should start. A null payload sends an empty
     * frame.
     */
    public final byte[] sendFrame(byte[] payload) throws IOException {
        int length = payload == null ? 0 : payload.length;
        byte[] frame;
        int offset;
        // The first byte 0x82 is FIN plus the binary opcode, and the second sets the mask bit on
        // top of the length. Under 126 the length fits in that byte; for example 5 bytes give 0x85
        // and an 11-byte frame (2 header, 4 mask, 5 data).
        if (length < 126) {
            frame = new byte[length + 6];
            frame[0] = (byte) -126;
            frame[1] = (byte) (length | 0xffffff80);
            offset = 2;
        } else if (length < 65536) {
            frame = new byte[length + 8];
            frame[0] = (byte) -126;
            frame[1] = (byte) -2;
            frame[2] = (byte) (length >>> 8);
            frame[3] = (byte) length;
            offset = 4;
        } else {
            frame = new byte[length + 14];
            frame[0] = (byte) -126;
            frame[1] = (byte) -1;
            byte[] lengthBytes = {0, 0, 0, 0, (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length};
            frame[2] = 0;
            frame[3] = 0;
            frame[4] = lengthBytes[2];
            frame[5] = lengthBytes[3];
            frame[6] = lengthBytes[4];
            frame[7] = lengthBytes[5];
            frame[8] = lengthBytes[6];
            frame[9] = lengthBytes[7];
            offset = 10;
        }
        // Each frame gets a fresh random mask, written right after the length. Payload byte i is
        // XORed with mask[i % 4]; for example byte 6 uses mask[2].
        byte[] mask = new byte[4];
        this.random.nextBytes(mask);
        frame[offset] = mask[0];
        frame[offset + 1] = mask[1];
        frame[offset + 2] = mask[2];
        frame[offset + 3] = mask[3];
        int position = offset + 4;
        for (int index = 0; index < length; index++) {
            frame[position] = (byte) (payload[index] ^ mask[index % 4]);
            position++;
        }
        this.output.write(frame);
        this.output.flush();
        LinkedList<byte[]> fragments = new LinkedList<>();
        int firstOpcode = -1;
        byte[] message;
        while (true) {
            int read = this.input.read();
            if (read == -1) {
                return null;
            }
            // fin is bit 7 of the first byte and opcode its low four bits; for example 0x82 gives
            // fin 1 and opcode 2, and 0x01 gives fin 0 and opcode 1.
            int fin = read << 24 >>> 31;
            int opcode = read << 28 >>> 28;
            // The opcode of the first non-final frame is kept so the joined message can take it
            // when the final continuation arrives.
            if (fin == 0 && firstOpcode == -1) {
                firstOpcode = opcode;
            }
            // Only the low seven bits are kept, which drops the mask bit. The values 126 and 127
            // announce a 2-byte or an 8-byte extended length.
            int frameLength = this.input.read() << 25 >>> 25;
            if (frameLength == 126) {
                byte[] extended = new byte[2];
                for (int index = 0; index < 2; index++) {
                    extended[index] = (byte) this.input.read();
                }
                // The two bytes are read big-endian; for example 0x01 0x00 gives 256.
                frameLength = extended[1] & 0xff | (extended[0] & 0xff) << 8;
            } else if (frameLength == 127) {
                long extendedLength = 0;
                for (int index = 0; index < 8; index++) {
                    int value = this.input.read();
                    if (value == -1) {
                        throw new IOException("Unexpected end of stream");
                    }
                    extendedLength = (extendedLength << 8) | value;
                }
                // A length that does not fit in an int is rejected, because the frame is read into
                // a single array.
                if (extendedLength < 0 || extendedLength > Integer.MAX_VALUE) {
                    throw new IOException("Invalid frame length: " + extendedLength);
                }
                frameLength = (int) extendedLength;
            }
            message = new byte[frameLength];
            for (int index = 0; index < frameLength; index++) {
                int value = this.input.read();
                if (value == -1) {
                    throw new IOException("Unexpected end of stream");
                }
                message[index] = (byte) value;
            }
            if (fin == 1 && opcode == 0) {
                // last continuation frame: join all collected fragments
                fragments.add(message);
                // The total is summed as a long, so the range check catches an overflow before the
                // array is allocated.
                long total = 0;
                for (byte[] part : fragments) {
                    total += part.length;
                }
                if (total > Integer.MAX_VALUE) {
                    throw new IOException("Invalid message length: " + total);
                }
                message = new byte[(int) total];
                int copied = 0;
                for (byte[] part : fragments) {
                    System.arraycopy(part, 0, message, copied, part.length);
                    copied += part.length;
                }
                fragments.clear();
                // The joined message takes the first fragment's opcode, so a fragmented binary
                // message is returned and a fragmented text message is dropped below.
                opcode = firstOpcode;
                firstOpcode = -1;
            } else if (fin == 0 && (opcode == 0 || opcode == 1 || opcode == 2)) {
                fragments.add(message);
                continue;
            }
            // Only a binary message ends the loop. Text, close, ping, pong and other final frames
            // are read and thrown away, so a close frame does not end this call.
            if (opcode == 2) {
                break;
            }
        }
        return message;
    }
}
