/*
 * Multipart file part whose Content-Disposition header writes the field name as ASCII and the file
 * name as UTF-8 bytes, so file names with non-ASCII characters keep their characters.
 * HttpTransport uses it for the userfile field of an upload.
 */
package com.calvilor.bootanimation.network;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.util.EncodingUtil;

public final class FileUploadPart extends FilePart{

	final HttpTransport transport;
	public FileUploadPart(HttpTransport transport, String name, File file) throws FileNotFoundException {
		super(name, file);
		this.transport = transport;
	}

	@Override
	protected final void sendDispositionHeader(OutputStream out) throws IOException {
		out.write(CONTENT_DISPOSITION_BYTES);
		out.write(QUOTE_BYTES);
		out.write(EncodingUtil.getAsciiBytes(getName()));
		out.write(QUOTE_BYTES);
        // When the part source reports no file name, the filename clause is left out and the
        // header ends after name="...".
        String filename = getSource().getFileName();
        if (filename != null) {
                // 文件名以 utf-8 写出
                out.write(EncodingUtil.getAsciiBytes("; filename="));
                out.write(QUOTE_BYTES);
                out.write(EncodingUtil.getBytes(filename, "utf-8"));
                out.write(QUOTE_BYTES);
        }
	}
}
