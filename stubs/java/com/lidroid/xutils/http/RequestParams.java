// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this app.
// Headers and body parameters of a request; a request with files is sent as
// multipart/form-data, otherwise as application/x-www-form-urlencoded.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final List<String[]> headers = new ArrayList<String[]>();
    final List<String[]> bodyParams = new ArrayList<String[]>();
    final List<FilePart> fileParams = new ArrayList<FilePart>();

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.add(new FilePart(name, file, mimeType));
    }

    static final class FilePart {
        final String name;
        final File file;
        final String mimeType;

        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType;
        }
    }
}
