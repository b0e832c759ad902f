package com.elnodor.forecast;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/** Обертка для RecordStore */
public final class RecordStoreWrapper {

    private RecordStore recordStore = null;
    
    /**
     * On any open failure recordStore is left null. Reads then return null, writes do nothing and
     * close returns false.
     */
    public RecordStoreWrapper(String name) {
        try {
            recordStore = null;
            recordStore = RecordStore.openRecordStore(name, true);
            return;
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        }
        recordStore = null;
    }

    /** Возвращает данные (первые в store) */
    public final byte[] readRecord() {
        try {
            // Only record 1 is ever read.
            return (recordStore != null) ? recordStore.getRecord(1) : null;
        } catch (RecordStoreException e) {
        } return null;
    }

    /** Записывает данные (первые) */
    public final void writeRecord(byte[] data) {
        if (recordStore != null) {
            try {
                recordStore.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                try { // записи еще нет - добавляем
                    // When record 1 is missing it is added. addRecord gives id 1 only in a store
                    // that never held records, which is why saveBytes recreates the store.
                    recordStore.addRecord(data, 0, data.length);
                } catch (RecordStoreException ee) {} // ignore
            } catch (RecordStoreException e) {}
        } 
    }

    /* Закрыть открытое хранилище; если оно не открыто, ничего не делаем */
    public final boolean close() {
        if (recordStore != null) {
            try { recordStore.closeRecordStore();
                // If closing fails, the reference is kept and false is returned.
                recordStore = null;
                return true;
            } catch(RecordStoreException e) {}//ignore
        } return false;//не бросаем ошибок уровнем выше
    }

    /* Свободное (avail) или занятое место в хранилище */
    public final int getSize(boolean avail) {
        int bytes = 0;
        try { if (recordStore != null) bytes = (avail) ? recordStore.getSizeAvailable() : recordStore.getSize();
        } catch (RecordStoreNotOpenException e) {}
        return bytes;
    }

    /** Удаляет RecordStore, недостающий - просто игнор */
    static void deleteStore(String storeName) {
        try {
            // A missing store and a store still open both raise RecordStoreException here; both
            // are ignored.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException e) {}//ignore
    }
}
