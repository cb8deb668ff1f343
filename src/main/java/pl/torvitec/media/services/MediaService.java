package pl.torvitec.media.services;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;

import pl.torvitec.media.enumerations.MediaStorageType;

/** Interfejs serwisu do obsługi mediów, które znajdują się na dysku telefonu. */
public interface MediaService
{
    /** Określa status dostępności do przechowywania plików. */
    enum MediaStorageState
    {
        /**
         * Storage can be used by the media methods of this service.
         */
        AVAILABLE,
        /**
         * Storage cannot be used at all.
         */
        UNAVAILABLE,
        /**
         * Storage exists, but the application lacks the permission needed to use it.
         */
        MISSING_PERMISSIONS,
    }

    /** Zwraca rodzaj miejsca przechowywania plików dla aplikacji.
     * @return obiekt enum'a MediaStorageType */
    MediaStorageType getMediaStorageType();
    /** Zwraca aktualny status dostępności miejsca przechowywania plików dla aplikacji.
     * @return obiekt enum'a MediaStorageState */
    MediaStorageState getMediaStorageState();
    /** Zwraca dostęp Uri do folderu na pliki aplikacji.
     * @param clazz typ obiektu, dla którego ma zostać zwrócony dostęp
     * @return dostęp Uri do folderu na pliki aplikacji
     * @throws IOException w wypadku nieudanej operacji IO */
    Uri getMediaDirUri(@NonNull Class<?> clazz) throws IOException;
    /** Pobiera i zwraca plik ze wskazanego dostępu Uri.
     * @param uri dostęp Uri do szukanego pliku
     * @return obiekt zawierający zawartość pliku
     * @throws IOException w wypadku nieudanej próby IO */
    <T> T getMedia(@NonNull String uri) throws IOException;
    /** Pobiera i zwraca dostęp Uri do wskazanego pliku.
     * @param fileName nazwa szukanego pliku
     * @return dostęp Uri do pliku
     * @throws IOException w wypadku nieudanej próby IO */
    Uri getMediaUri(@NonNull String fileName) throws IOException;
    /** Zapisuje wskazany obiekt do pliku wynikającego z przekazanego obiektu.
     * @param object obiekt do zapisania
     * @return nazwa zapisanego pliku
     * @throws IOException w wypadku nieudanej próby IO */
    <T> String saveMedia(@NonNull T object) throws IOException;
    /** Zapisuje wskazany obiekt do pliku.
     * @param object obiekt do zapisania
     * @param fileName nazwa pliku, pod którym ma zostać zapisany obiekt
     * @throws IOException w wypadku nieudanej próby IO */
    <T> void saveMedia(@NonNull T object,
                       @NonNull String fileName)
            throws IOException;
    /** Zapisuje wskazany obiekt do pliku.
     * @param object obiekt do zapisania
     * @param fileName nazwa pliku, pod którym ma zostać zapisany obiekt
     * @param dataIntent intencja, która zawiera w sobie parametry do zapisu mediów
     * @throws IOException w wypadku nieudanej próby IO */
    <T> void saveMedia(@NonNull T object,
                       @NonNull String fileName,
                       @NonNull Intent dataIntent)
            throws IOException;
    /** Zapisuje wskazany obiekt do pliku pod wskazanym dostępem Uri.
     * @param object      obiekt do zapisania
     * @param fileName    nazwa pliku, pod którym ma zostać zapisany obiekt
     * @param uri         dostęp Uri, pod którym ma zostać zapisany obiekt
     * @throws IOException w wypadku nieudanej próby IO */
    <T> void saveDetachedMedia(@NonNull T object,
                               @NonNull String fileName,
                               @NonNull Uri uri)
            throws IOException;
    /** Zapisuje wskazany obiekt do pliku.
     * @param object obiekt, który zostanie zapisany do pliku
     * @param fileName nazwa pliku do zapisania
     * @return dostęp Uri do zapisanego pliku
     * @throws IOException w wypadku nieudanej próby IO */
    <T> Uri saveDetachedMedia(@NonNull T object,
                              @NonNull String fileName)
            throws IOException;
    /** Przenosi plik ze starej lokalizacji do nowej.
     * @param fileName nazwa pliku do przemieszczenia
     * @param mediaStorageType nowa pożądana lokalizacja pliku
     * @return true, jeśli przeniesiono do nowej lokalizacji, false w przeciwnym wypadku
     * @throws IOException w wypadku nieudanej próby IO */
    boolean moveMedia(@NonNull String fileName,
                      @NonNull MediaStorageType mediaStorageType)
            throws IOException;
    /** Usuwa plik o wskazanym Uri.
     * @param uri Uri pliku do usunięcia
     * @throws IOException w wypadku nieudanej próby IO */
    void removeMedia(@NonNull String uri) throws IOException;
    /** Zwraca Intent, który zwróci plik, który zostanie utworzony pod wskazaną nazwą.
     * @param fileName nazwa pliku, który ma zostać utworzony
     * @return obiekt Intent, który zwróci plik, który zostanie utworzony pod wskazaną nazwą */
    <T> Intent getCreateNewFileIntent(@NonNull T object, @NonNull String fileName);
    /** Określa, czy zapis wskazanego obiektu wymaga interakcji użytkownika. */
    <T> boolean requiresUserInteraction(@NonNull T object,
                                        @NonNull String fileName);
}
