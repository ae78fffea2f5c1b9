/*
 * GZIP-compresses and decompresses whole byte arrays in memory. Null or empty input yields null in
 * both directions, not an empty array. Any IOException is logged and rethrown as
 * MobileFabricRuntimeException, so callers handle no checked exceptions.
 */
package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CompressDecompressUtil {
    
    private CompressDecompressUtil() {
    }
    
    private static final Logger LOGGER = LogManager.getLogger(CompressDecompressUtil.class);
    
    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        if (data != null && data.length > 0) {
            try (GZIPOutputStream gzip = new GZIPOutputStream(baos)) {
                IOUtils.write(data, gzip);
                LOGGER.debug("Compressed length: {}", baos.size());
                // finish() writes the GZIP trailer into baos before its bytes are copied; without
                // it the returned array would be incomplete and decompress would fail on it.
                gzip.finish();
                return baos.toByteArray();
            } catch (IOException e) {
                LOGGER.error("Error while compressing", e);
                throw new MobileFabricRuntimeException("Error while compressing object", e);
            }
        } else {
            // Returns null rather than an empty array, so callers must check for null.
            return null;
        }
    }
    
    public static byte[] decompress(byte[] compressedData) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (compressedData != null && compressedData.length > 0) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressedData))) {
                LOGGER.debug("Decompressed length: {}", baos.toByteArray().length);
                // Reads the stream to its end. Input that is not valid GZIP fails with an
                // IOException here or in the constructor above and surfaces as the runtime
                // exception.
                return IOUtils.toByteArray(in);
            } catch (IOException e) {
                LOGGER.error("Error while decompressing", e);
                throw new MobileFabricRuntimeException("Error while decompressing", e);
            }
        } else {
            // Mirrors compress: null or empty input gives null.
            return null;
        }
    }
    
}
