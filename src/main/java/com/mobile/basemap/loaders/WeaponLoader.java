/*
 * Background loader that gathers weapons, hunt types and species from the data model into one
 * three-slot array. The data model is injected in the constructor before any load runs.
 */
package com.mobile.basemap.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.mobile.basemap.BaseMap;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.HuntType;
import com.mobile.basemap.datamodel.Species;
import com.mobile.basemap.datamodel.Weapon;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

public class WeaponLoader extends AsyncTaskLoader<Object[]> {

    public static final int ID = 7;

    @Inject
    BasemapDataModel mBasemapDataModel;

    public WeaponLoader(Context context) {
        super(context);
        ((BaseMap)getContext().getApplicationContext()).getNetComponent().inject(this);
    }

    @Override
    public Object[] loadInBackground() {

        try {
            List<Weapon> weapons = mBasemapDataModel.getWeapons();
            List<HuntType> huntTypes = mBasemapDataModel.getHuntTypes();
            List<Species> speciesList = mBasemapDataModel.getSpecies();
            // Slot order is fixed: index 0 holds weapons, 1 hunt types and 2 species, and callers
            // read by position.
            return new Object[]{weapons, huntTypes, speciesList};
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
        }
        // If any of the three calls throws, earlier results are dropped and an array of three
        // nulls is returned, so the length stays 3 but every slot must be null-checked.
        return new Object[3];

    }
}
