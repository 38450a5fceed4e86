package com.example.core.islamic

/** Asr begins when an object's shadow is asrFactor times its length plus its noon shadow. */
enum class Madhab(val label: String, val asrFactor: Int) {
    STANDARD("স্ট্যান্ডার্ড (শাফেয়ী, মালেকী, হাম্বলী)", 1),
    HANAFI("হানাফী", 2),
}
