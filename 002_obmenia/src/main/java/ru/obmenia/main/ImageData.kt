package ru.obmenia.main

// Изображение для загрузки в весы (LOAD_IMAGE)
class ImageData(
    val lineData: ByteArray,
    val pictureWidth: Int,
    val pictureHeight: Int,
    val pictureNumber: Int
)
