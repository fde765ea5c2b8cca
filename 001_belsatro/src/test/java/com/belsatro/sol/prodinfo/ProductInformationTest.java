/*
 * Checks that ProductInformation derives the product code from the release tag, using a minimal
 * subclass whose getters return fixed values.
 */
package com.belsatro.sol.prodinfo;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProductInformationTest
{
    private static class Info extends ProductInformation
    {
        public Class getProdClassLoader() { return Info.class; }
        public String getReleaseTag() { return "VIEW_4_2_1"; }
        public String getReleaseDate() { return "2026-12-12"; }
        public String getNameLogo1() { return null; }
        public String getNameLogo2() { return null; }
        public String getNameLogo3() { return null; }
    }

    @Test
    public void productCodeIsTheReleaseTagBeforeTheFirstUnderscore()
    {
        // The tag VIEW_4_2_1 is cut before its first underscore, which gives VIEW.
        assertEquals( "VIEW", new Info().getProdCode() );
    }
}
