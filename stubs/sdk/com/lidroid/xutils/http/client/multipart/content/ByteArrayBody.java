// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a multipart body of bytes with a
// file name, handed on to Apache httpmime's ByteArrayBody.
package com.lidroid.xutils.http.client.multipart.content;

public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {
    public ByteArrayBody(byte[] data, String filename) {
        super(data, filename);
    }
}
