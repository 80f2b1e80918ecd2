/*
 * Holds the parts of a parsed server reply: message, code, success flag, count, and the payload as
 * a JSON array, a JSON object or a raw string. It also turns JSON text into typed objects with a
 * Jackson ObjectMapper. The JSONObject and JSONArray overloads of toObjects serialize their
 * argument back to text and pass it to the String overload. Every conversion goes through the
 * shared mapper field. Apart from these conversions, the class only stores what its setters are
 * given.
 */
package com.mobile.basemap.volley;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParsedObject {

    private JSONArray dataJsonArray;
    private JSONObject dataJsonObject;
    private String dataStringObject;
    private String message;
    private int dataCount;
    private int code;
    private boolean success;

    /**
     * Shared by every conversion method; nothing in this class assigns it, so it has to be set
     * before toObjects or convertJsonToPOJO is called.
     */
    ObjectMapper mapper;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean status) {
        this.success = status;
    }


    public JSONArray getDataJsonArray() {
        return dataJsonArray;
    }

    public void setDataJsonArray(JSONArray dataJsonArray) {
        this.dataJsonArray = dataJsonArray;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public void setDataJsonObject(JSONObject dataJsonObject) {
        this.dataJsonObject = dataJsonObject;
    }

    public String getDataStringObject() {
        return dataStringObject;
    }
    public void setDataStringObject(String dataStringObject) {
        this.dataStringObject = dataStringObject;
    }


    /**
     * Jackson reports malformed JSON or fields it cannot map as an IOException, which is passed on
     * to the caller.
     */
    public <T> T toObjects(String jsonObject, Class<T> cls) throws IOException {
        return mapper.readValue(jsonObject, cls);
    }

    public <T> T toObjects(JSONObject jsonObject, Class<T> cls) throws IOException {
        return toObjects(jsonObject.toString(), cls);
    }

    public <T> T toObjects(JSONArray jsonArray, Class<T> cls) throws IOException {
        return toObjects(jsonArray.toString(), cls);
    }

    public <T> T convertJsonToPOJO(String jsonString, Class<?> T) throws IOException, ClassNotFoundException {
        // Reads the text as a List whose elements are of the given class; for example, a JSON
        // array of two objects becomes a two-element list. The list is returned as T through an
        // unchecked generic cast, so the caller's T has to be a List type. Class.forName throws
        // ClassNotFoundException if the name cannot be loaded.
        return mapper.readValue(jsonString, mapper.getTypeFactory().constructCollectionType(List.class, Class.forName(T.getName())));
    }


}
