/*
 * Converts TimerState to and from JSON for the timer state that Config saves. The adapter is
 * registered for the whole TimerState hierarchy, so every subclass goes through it. serialize
 * writes the class's simple name as the type and adds a tick only for the four states that carry
 * one. deserialize maps the name back to a state and reads a missing tick as 0.
 */
package com.wx.alarm.ontime.ui.alarm.timer.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.wx.alarm.ontime.ui.alarm.timer.bean.TimerState
import java.lang.reflect.Type

/**
 * The Gson that reads and writes TimerState: each state is kept as {"type": name, "tick": seconds}.
 */
val gson: Gson = GsonBuilder()
    .registerTypeHierarchyAdapter(TimerState::class.java, TimerStateAdapter())
    .create()

private class TimerStateAdapter : JsonSerializer<TimerState>, JsonDeserializer<TimerState> {
    override fun serialize(src: TimerState, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        // An object state's simple name is its own name, such as Finish, so the written names
        // match the strings deserialize checks.
        json.addProperty("type", src.javaClass.simpleName)
        when (src) {
            is TimerState.Start -> json.addProperty("tick", src.tick)
            is TimerState.Running -> json.addProperty("tick", src.tick)
            is TimerState.Pause -> json.addProperty("tick", src.tick)
            is TimerState.Paused -> json.addProperty("tick", src.tick)
            else -> {}
        }
        return json
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimerState {
        val obj = json.asJsonObject
        val tick = obj.get("tick")?.asInt ?: 0
        // An unknown or missing type falls back to Idle, and any tick is dropped. For example,
        // {"type":"Stopped","tick":5} reads back as Idle.
        return when (obj.get("type")?.asString) {
            "Start" -> TimerState.Start(tick)
            "Running" -> TimerState.Running(tick)
            "Pause" -> TimerState.Pause(tick)
            "Paused" -> TimerState.Paused(tick)
            "Finish" -> TimerState.Finish
            "Finished" -> TimerState.Finished
            else -> TimerState.Idle
        }
    }
}
