package app.webview.callbacks;

import android.webkit.ValueCallback;

import com.dralanix.uniwebview.WebViewOwner;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.telemetry.ResultPayload;
import kotlin.jvm.internal.Intrinsics;

public final class EvalJsCallback implements ValueCallback {
    public final String identifier;

    public final WebViewOwner owner;

    public EvalJsCallback(WebViewOwner owner, String identifier) {
        this.identifier = identifier;
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String identifier = this.identifier;
        WebViewOwner owner = this.owner;
        String result = (String) value;
        WebViewLogger.INSTANCE.debug("Receive callback of evaluating JavaScript: " + result);
        if (Intrinsics.areEqual(result, "null")) {
            ResultPayload payload = new ResultPayload(identifier, "0", "");
            owner.messageSender.sendResult(owner.name, AnimationEvent.EvalJavaScriptFinished, payload);
        } else {
            Objects.requireNonNull(result);
            // Strip the surrounding quotes of the JSON string result
            Pattern quotes = Pattern.compile("^\"|\"$");
            // The pattern removes one quote at each end independently, so "abc" becomes abc, and a
            // value without quotes is left as it is.
            String unquoted = quotes.matcher(result).replaceAll("");
            // Replace \\uXXXX sequences with the characters they stand for
            Matcher matcher = Patterns.UNICODE_ESCAPE_PATTERN.matcher(unquoted);
            StringBuffer buffer = new StringBuffer(unquoted.length());
            while (matcher.find()) {
                String hex = matcher.group(1);
                Objects.requireNonNull(hex);
                matcher.appendReplacement(buffer,
                        Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(hex, 16))));
            }
            matcher.appendTail(buffer);
            String decoded = buffer.toString();
            // Resolve the remaining backslash escapes (octal, control characters, quotes, \\u)
            StringBuilder builder = new StringBuilder(decoded.length());
            // i points at the current char. Branches that read further advance i so that the
            // loop's i++ lands on the first unread char.
            for (int i = 0; i < decoded.length(); i++) {
                char ch = decoded.charAt(i);
                if (ch == '\\') {
                    char next;
                    // A backslash at the very end is treated as an escaped backslash, so a single
                    // backslash is output.
                    if (i == decoded.length() - 1) {
                        next = '\\';
                    } else {
                        next = decoded.charAt(i + 1);
                    }
                    // Reads up to three octal digits. For example, \101 gives octal "101", which
                    // is 65, the char A. \7x stops after one digit and outputs char 7, leaving x
                    // for the next iteration.
                    if ('0' <= next && next < '8') {
                        String octal = "" + next;
                        i++;
                        if (i < decoded.length() - 1) {
                            int following = i + 1;
                            if (decoded.charAt(following) >= '0' && decoded.charAt(following) <= '7') {
                                octal = new StringBuilder(octal).append(decoded.charAt(following)).toString();
                                if (following < decoded.length() - 1) {
                                    i = following + 1;
                                    if (decoded.charAt(i) >= '0' && decoded.charAt(i) <= '7') {
                                        octal = new StringBuilder(octal).append(decoded.charAt(i)).toString();
                                    } else {
                                        // The third char is not octal, so i steps back onto the
                                        // second digit, and the loop's i++ then moves past it.
                                        i = following;
                                    }
                                } else {
                                    i = following;
                                }
                            }
                        }
                        builder.append((char) Integer.parseInt(octal, 8));
                        continue;
                    }
                    if (next == '\\') {
                        ch = '\\';
                    } else if (next == 'b') {
                        ch = '\b';
                    } else if (next == 'n') {
                        ch = '\n';
                    } else if (next == 'r') {
                        ch = '\r';
                    } else if (next == 't') {
                        ch = '\t';
                    } else if (next == '"') {
                        ch = '"';
                    } else if (next == '\'') {
                        ch = '\'';
                    } else if (next == 'u') {
                        // Needs four chars after the u. With the backslash at i, the digits are at
                        // i+2 through i+5, and i += 5 leaves i on the last one. Otherwise the u is
                        // output without its backslash.
                        if (i < decoded.length() - 5) {
                            StringBuilder hexDigits = new StringBuilder().append(decoded.charAt(i + 2))
                                    .append(decoded.charAt(i + 3)).append(decoded.charAt(i + 4));
                            i += 5;
                            String code = hexDigits.append(decoded.charAt(i)).toString();
                            builder.append(Character.toChars(Integer.parseInt(code, 16)));
                            continue;
                        }
                        ch = 'u';
                    }
                    // Skips the escape letter, because ch already holds what to output.
                    i++;
                }
                builder.append(ch);
            }
            String unescaped = builder.toString();
            // Decoded text is sent with code "0", the same code as a null result.
            ResultPayload payload = new ResultPayload(identifier, "0", unescaped);
            owner.messageSender.sendResult(owner.name, AnimationEvent.EvalJavaScriptFinished, payload);
        }
    }
}
