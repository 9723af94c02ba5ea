/*
 * Builds a KaraokeModel from a JSON string by starting from the default model and copying seven
 * named fields. A missing key or a wrong type throws JSONException, which is printed and gives
 * null, so a returned model has every field set from the JSON or none.
 */
package app.util;

import com.coloros.karaoke.floatwindow.KaraokeModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelJsonParser {

    public static KaraokeModel parseModel(String modelData) {
        try {
            JSONObject modelJson = new JSONObject(modelData);
            KaraokeModel model = KaraokeModel.createDefault();
            model.setState(modelJson.getInt("state"));
            model.setVisible(modelJson.getBoolean("mVisible"));
            model.setSwitchOpen(modelJson.getBoolean("mSwitchOpen"));
            model.setVolume(modelJson.getInt("mVolume"));
            model.setMixSoundType(modelJson.getInt("mMixSoundType"));
            model.setTone(modelJson.getInt("mTone"));
            model.setEqualizerType(modelJson.getInt("mEqualizerType"));
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
