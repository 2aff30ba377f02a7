/*
 * Runs CvsRepositoryServerValidator against a CvsRepositoryDetails whose directory and charset
 * vary, and checks which validation messages come out. Each test builds a real path with
 * File.createTempFile and removes it in a finally block, so the file system is left as found even
 * when an assertion fails.
 */
package com.atlassian.fecru.gwt.admin.server.repositories.validation;

import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.CvsRepositoryDetails;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class AddCvsRepositoryServerValidatorTest extends ValidationTestBase {
    private CvsRepositoryDetails update;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Starts with charset "utf-8"; each test sets the directory itself before validating.
        update = new CvsRepositoryDetails("", "", "", null, new CvsRepositoryDetails.AdvancedOptions("utf-8"));
    }

    public void testAllGood() throws IOException {
        // createTempFile followed by delete and mkdir gives a unique path that is an existing
        // empty directory.
        File tempDir = File.createTempFile(getName(), "dir");
        try {
            tempDir.delete();
            tempDir.mkdir();
            update.setDir(tempDir.getAbsolutePath());


            validate();

            // The messages' toString is the assertion text, so any unexpected message is shown on
            // failure.
            assertEquals(validationMessages.toString(), 0, validationMessages.size());
        } finally {
            FileUtils.deleteQuietly(tempDir);
        }
    }

    public void testCvsDirIsAFile() throws IOException {
        // The temp file is left as a regular file, so the directory check must report it under
        // "cvs.dir".
        File tempDir = File.createTempFile(getName(), "notadir");
        try {
            update.setDir(tempDir.getAbsolutePath());

            validate();

            assertEquals(validationMessages.toString(), 1, validationMessages.size());
            assertNotNull(validationMessages.getFor("cvs.dir"));
        } finally {
            FileUtils.deleteQuietly(tempDir);
        }
    }

    public void testCvsDirDoesntExist() throws IOException {
        File tempDir = File.createTempFile(getName(), "dir");
        try {
            // The file is deleted and not recreated, so the path points at nothing.
            tempDir.delete();
            update.setDir(tempDir.getAbsolutePath());

            validate();

            assertEquals(validationMessages.toString(), 1, validationMessages.size());
            assertNotNull(validationMessages.getFor("cvs.dir"));
        } finally {
            FileUtils.deleteQuietly(tempDir);
        }
    }

    public void testInvalidCvsCharset() throws IOException {
        File tempDir = File.createTempFile(getName(), "dir");
        try {
            tempDir.delete();
            tempDir.mkdir();
            update.setDir(tempDir.getAbsolutePath());
            // The directory is valid here, so the single expected message comes from the unknown
            // charset name alone.
            update.getAdvancedOptions().setCharset("foobar");

            validate();

            assertEquals(validationMessages.toString(), 1, validationMessages.size());
            assertNotNull(validationMessages.getFor("cvs.charset"));
        } finally {
            FileUtils.deleteQuietly(tempDir);
        }
    }

    private void validate() {
        new CvsRepositoryServerValidator().validate(update, validationMessages);
    }
}
