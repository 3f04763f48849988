/*
 * Converts values to JSON text with Gson, wraps that text as a JSONObject, or parses text back
 * into a requested type.
 */
package net.alsatro.english.model

import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

fun Any?.toJson (): String{
    return Gson().toJson(this)
}

fun Any?.asJSONObject (): JSONObject?{
    return try{
        JSONObject(this.toJson())
    }catch (exp: JSONException){
        null;
    }
}

inline fun <reified T> Any?.fromJson (): T{
    return Gson().fromJson(this?.toString(), T::class.java);
}
