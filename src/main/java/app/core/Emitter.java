package app.core;

// Element type of GameAssets.effectSlots; the slots are only ever cleared.
public class Emitter {
}
