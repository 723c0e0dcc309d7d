// Request token of the translation web client, run by app.vod.Translator (V8, then Rhino).
// token(text) hashes the UTF-8 bytes of text one at a time, seeded with the first half of TKK,
// folds in the second half, and returns the string "<n>.<n xor seed>" that the request carries as tk.

var TKK = "431874.2716359542";

// The UTF-8 bytes of a JS string (surrogate pairs joined to one code point).
function utf8Bytes(text) {
    var bytes = [];
    for (var i = 0; i < text.length; i++) {
        var c = text.charCodeAt(i);
        if (c < 0x80) {
            bytes.push(c);
        } else if (c < 0x800) {
            bytes.push(0xC0 | (c >> 6), 0x80 | (c & 0x3F));
        } else if ((c & 0xFC00) == 0xD800 && i + 1 < text.length
                && (text.charCodeAt(i + 1) & 0xFC00) == 0xDC00) {
            c = 0x10000 + ((c & 0x3FF) << 10) + (text.charCodeAt(++i) & 0x3FF);
            bytes.push(0xF0 | (c >> 18), 0x80 | ((c >> 12) & 0x3F), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F));
        } else {
            bytes.push(0xE0 | (c >> 12), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F));
        }
    }
    return bytes;
}

function token(text) {
    var parts = TKK.split(".");
    var seed = Number(parts[0]) || 0;
    var key = Number(parts[1]) || 0;
    var bytes = utf8Bytes(String(text));
    var hash = seed;
    for (var i = 0; i < bytes.length; i++) {
        hash += bytes[i];
        hash = (hash + (hash << 10)) & 0xFFFFFFFF;
        hash ^= hash >>> 6;
    }
    hash = (hash + (hash << 3)) & 0xFFFFFFFF;
    hash ^= hash >>> 11;
    hash = (hash + (hash << 15)) & 0xFFFFFFFF;
    hash ^= key;
    if (hash < 0) {
        hash = (hash & 0x7FFFFFFF) + 0x80000000;
    }
    hash %= 1000000;
    // join gives a plain string, which the Java side casts to String
    return [hash, hash ^ seed].join(".");
}
