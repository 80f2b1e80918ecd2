package com.mobile.basemap.datamodel;

/**
 * Lets a data model be given the user profile it works with.
 */
interface IBasemapDataModel
{
	void setProfile(UserProfile profile);
}
