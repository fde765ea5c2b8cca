/*
 * Describes a product release: subclasses supply the release tag, date and logo names, while
 * version numbers default to 0 and logo images to null unless overridden.
 */
package com.belsatro.sol.prodinfo;

import java.awt.Image;

public abstract class ProductInformation
{
	public abstract Class getProdClassLoader();
	
	public abstract String getReleaseTag();
	public abstract String getReleaseDate();
	public abstract String getNameLogo1();
	public abstract String getNameLogo2();
	public abstract String getNameLogo3();
	
	/**
	 * The product code is the part of the release tag before the first '_'.
	 */
	public String getProdCode() 
	{
		// Tag "ABC_1" yields "ABC"; with no '_', indexOf gives -1 and substring throws.
		return getReleaseTag().substring(0, getReleaseTag().indexOf('_'));
	}
	
	public int getVersion() { return 0; }
	
	public int getRelease() { return 0; };
	
	public int getModLevel() { return 0; };
	
	public int getPatchLevel() { return 0; };
	
	public Image getLogo1() { return null; };
	
	public Image getLogo2() { return null; };

	public Image getLogo3() { return null; };
	

}
