// Part of the Firebase Cloud Firestore stand-in: field values in and out of the store, object mapping and the seed file.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date

internal object FirestoreValues {

    /** A stored copy of [value]: text, Long, Double, Boolean, Timestamp, lists and maps; an object becomes its fields' map. */
    fun normalize(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is Timestamp -> value
        is CharSequence -> value.toString()
        is Double, is Float -> value.toDouble()
        is Number -> value.toLong()
        is Date -> Timestamp(value)
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to normalize(it.value) }
        is Collection<*> -> value.map(::normalize)
        is Array<*> -> value.map(::normalize)
        else -> instanceFields(value.javaClass).associateTo(LinkedHashMap<String, Any?>()) { it.name to normalize(it.get(value)) }
    }

    @Suppress("UNCHECKED_CAST")
    fun fields(data: Any): Map<String, Any?> = normalize(data) as Map<String, Any?>

    fun same(a: Any?, b: Any?): Boolean = compare(a, b)?.let { it == 0 } ?: (a == b)

    /** Orders two values of the same kind; null when Firestore would not compare them. */
    fun compare(a: Any?, b: Any?): Int? = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        // Kotlin orders text by UTF-16 units, so a character above U+FFFF sorts before U+E000 to
        // U+FFFF, opposite to Firestore's UTF-8 byte order.
        a is String && b is String -> a.compareTo(b)
        a is Timestamp && b is Timestamp -> a.compareTo(b)
        a is Boolean && b is Boolean -> a.compareTo(b)
        else -> null
    }

    fun <T> toObject(data: Map<String, Any?>, type: Class<T>): T {
        val constructor = try {
            type.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Could not deserialize object. Class ${type.name} does not define a no-argument constructor.")
        }
        constructor.isAccessible = true
        val target = constructor.newInstance()
        for (field in instanceFields(type)) {
            if (!data.containsKey(field.name)) continue
            val value = convert(data[field.name], field.genericType)
            if (value != null || !field.type.isPrimitive) field.set(target, value)
        }
        return target
    }

    private fun convert(value: Any?, type: Type): Any? {
        if (value == null) return null
        if (type is WildcardType) return convert(value, type.upperBounds[0])
        if (type is ParameterizedType) {
            val raw = type.rawType as Class<*>
            val args = type.actualTypeArguments
            return when {
                Map::class.java.isAssignableFrom(raw) -> (value as Map<*, *>).entries
                    .associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to convert(it.value, args[1]) }
                Set::class.java.isAssignableFrom(raw) -> (value as List<*>).mapTo(LinkedHashSet()) { convert(it, args[0]) }
                Collection::class.java.isAssignableFrom(raw) -> (value as List<*>).mapTo(ArrayList()) { convert(it, args[0]) }
                else -> convert(value, raw)
            }
        }
        if (type !is Class<*>) return normalize(value)
        return when (type) {
            // Text fields also take numbers and booleans, and number and boolean fields take text
            // such as "12" or "true", where the real mapper throws; an Int field truncates an
            // out-of-range Long instead of failing.
            String::class.java -> if (value is Number || value is Boolean) value.toString() else value as String
            Int::class.java, Integer::class.java -> number(value).toInt()
            Long::class.java, java.lang.Long::class.java -> number(value).toLong()
            Double::class.java, java.lang.Double::class.java -> number(value).toDouble()
            Float::class.java, java.lang.Float::class.java -> number(value).toFloat()
            Boolean::class.java, java.lang.Boolean::class.java -> value as? Boolean ?: value.toString().toBoolean()
            Timestamp::class.java -> value as Timestamp
            Date::class.java -> (value as Timestamp).toDate()
            else -> when {
                type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == value }
                type.isInstance(value) -> normalize(value)
                value is Map<*, *> -> @Suppress("UNCHECKED_CAST") toObject(value as Map<String, Any?>, type)
                else -> throw RuntimeException("Could not deserialize: a ${value.javaClass.name} cannot become ${type.name}")
            }
        }
    }

    private fun number(value: Any): Number = value as? Number ?: value.toString().toDouble()

    private fun instanceFields(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }
            .toList()

    /**
     * The seed file is one JSON object from document path to the document's fields. A time is written
     * {"_seconds": s, "_nanoseconds": n} or, relative to the load, {"_daysFromNow": d}.
     */
    fun readSeed(file: File): Map<String, Map<String, Any?>> =
        JsonParser().parse(file.readText()).asJsonObject.entrySet().associate { (path, fields) ->
            @Suppress("UNCHECKED_CAST")
            path to fromJson(fields) as Map<String, Any?>
        }

    private fun fromJson(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonArray -> element.asJsonArray.map(::fromJson)
        element.isJsonPrimitive -> element.asJsonPrimitive.let { p ->
            when {
                p.isBoolean -> p.asBoolean
                p.isString -> p.asString
                p.asString.any { it in ".eE" } -> p.asDouble
                else -> p.asLong
            }
        }
        else -> element.asJsonObject.let { obj ->
            when {
                obj.has("_seconds") -> Timestamp(obj["_seconds"].asLong, obj["_nanoseconds"]?.asInt ?: 0)
                obj.has("_daysFromNow") -> Timestamp(Date(System.currentTimeMillis() + (obj["_daysFromNow"].asDouble * 86_400_000).toLong()))
                else -> obj.entrySet().associateTo(LinkedHashMap<String, Any?>()) { (key, value) -> key to fromJson(value) }
            }
        }
    }
}
