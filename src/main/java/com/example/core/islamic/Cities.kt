/*
 * Holds a fixed list of City values defined in code; nothing is loaded at runtime, and the list is
 * not sorted by name.
 */
package com.example.core.islamic

/** Built-in city list (Bangladesh-focused + a few). Lat/lng in decimal degrees. */
object Cities {
    /**
     * The list has 37 entries. The first 25 all use the Asia/Dhaka zone, and the 12 after them
     * each carry their own IANA zone id. Latitudes are positive north and longitudes positive
     * east, so London (-0.1276) and New York (-74.0060) have the only negative longitudes. listOf
     * returns a read-only List, so callers cannot add cities through this property.
     */
    val list = listOf(
        City("Dhaka", 23.8103, 90.4125, "Asia/Dhaka"),
        City("Chattogram", 22.3569, 91.7832, "Asia/Dhaka"),
        City("Sylhet", 24.8949, 91.8687, "Asia/Dhaka"),
        City("Rajshahi", 24.3745, 88.6042, "Asia/Dhaka"),
        City("Khulna", 22.8456, 89.5403, "Asia/Dhaka"),
        City("Barishal", 22.7010, 90.3535, "Asia/Dhaka"),
        City("Rangpur", 25.7439, 89.2752, "Asia/Dhaka"),
        City("Mymensingh", 24.7471, 90.4203, "Asia/Dhaka"),
        City("Cumilla", 23.4607, 91.1809, "Asia/Dhaka"),
        City("Gazipur", 23.9999, 90.4203, "Asia/Dhaka"),
        City("Narayanganj", 23.6238, 90.5000, "Asia/Dhaka"),
        City("Bogura", 24.8465, 89.3773, "Asia/Dhaka"),
        City("Cox's Bazar", 21.4272, 92.0058, "Asia/Dhaka"),
        City("Dinajpur", 25.6217, 88.6355, "Asia/Dhaka"),
        City("Jashore", 23.1664, 89.2081, "Asia/Dhaka"),
        City("Noakhali", 22.8696, 91.0995, "Asia/Dhaka"),
        City("Feni", 23.0159, 91.3976, "Asia/Dhaka"),
        City("Tangail", 24.2513, 89.9167, "Asia/Dhaka"),
        City("Pabna", 24.0064, 89.2372, "Asia/Dhaka"),
        City("Kushtia", 23.9013, 89.1205, "Asia/Dhaka"),
        City("Faridpur", 23.6070, 89.8429, "Asia/Dhaka"),
        City("Brahmanbaria", 23.9571, 91.1119, "Asia/Dhaka"),
        City("Habiganj", 24.3749, 91.4155, "Asia/Dhaka"),
        City("Chandpur", 23.2333, 90.6713, "Asia/Dhaka"),
        City("Patuakhali", 22.3596, 90.3299, "Asia/Dhaka"),
        City("Makkah", 21.4225, 39.8262, "Asia/Riyadh"),
        City("Madinah", 24.4672, 39.6111, "Asia/Riyadh"),
        City("Riyadh", 24.7136, 46.6753, "Asia/Riyadh"),
        City("Dubai", 25.2048, 55.2708, "Asia/Dubai"),
        City("Doha", 25.2854, 51.5310, "Asia/Qatar"),
        City("Kuwait City", 29.3759, 47.9774, "Asia/Kuwait"),
        City("Muscat", 23.5880, 58.3829, "Asia/Muscat"),
        City("Kuala Lumpur", 3.1390, 101.6869, "Asia/Kuala_Lumpur"),
        City("Singapore", 1.3521, 103.8198, "Asia/Singapore"),
        City("Kolkata", 22.5726, 88.3639, "Asia/Kolkata"),
        City("London", 51.5072, -0.1276, "Europe/London"),
        City("New York", 40.7128, -74.0060, "America/New_York"),
    )
}
