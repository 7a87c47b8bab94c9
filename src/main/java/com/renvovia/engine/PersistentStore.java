/*
 * Base for saving state in a named RMS record store: subclasses supply defaults and the encoding
 * of one record. openAndLoad opens the store and either reads every record through readRecord or,
 * when it is empty, calls initDefaults. saveAndClose replaces all records with recordCount new
 * ones from writeRecord, then closes the store. Record store and stream errors surface as a
 * RuntimeException naming the store.
 */
package com.renvovia.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class PersistentStore
{
	protected String storeName;
	protected RecordStore recordStore;
	protected int recordCount;
	/**
	 * Only the starting capacity of each record's byte buffer; longer records still fit.
	 */
	protected int recordSize;

	public PersistentStore(String storeName)
	{
		this.storeName = storeName;
		recordCount = 1;
		recordSize = 12;
	}

	public final void open()
	{
		try
		{
			// true creates the store when it does not exist, so a first run finds it empty.
			recordStore = RecordStore.openRecordStore(storeName, true);
		}
		catch (RecordStoreException exception)
		{
			String error = "Error opening record store named '" + storeName
				+ "'.\nReason: " + exception;
			throw new RuntimeException(error);
		}
	}

	public final void close()
	{
		if (recordStore != null)
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch (RecordStoreException exception)
			{
				String error = "Error closing record store named '" + storeName
					+ "'.\nReason: " + exception;
				throw new RuntimeException(error);
			}
			// Cleared only after a successful close; on failure the field still holds the store.
			recordStore = null;
		}
	}

	public final boolean hasRecords()
	{
		try
		{
			// A store that is not open counts as empty.
			if ((recordStore != null) && (recordStore.getNumRecords() > 0))
			{
				return true;
			}
		}
		catch (RecordStoreException exception)
		{
			String error = "Error getting number of records from record store named '" + storeName
				+ "'.\nReason: " + exception;
			throw new RuntimeException(error);
		}
		return false;
	}

	public abstract void initDefaults();

	protected abstract void readRecord(DataInputStream input) throws IOException;

	protected abstract void writeRecord(DataOutputStream output) throws IOException;

	public final void openAndLoad()
	{
		open();

		if (hasRecords())
		{
			readAllRecords();
		}
		else
		{
			initDefaults();
		}
	}

	public final void saveAndClose()
	{
		writeAllRecords();
		close();
	}

	public final void writeAllRecords()
	{
		try
		{
			// open must have been called first. Every existing record is deleted, so the store
			// holds exactly the records written below.
			RecordEnumeration enumerator = recordStore.enumerateRecords(null, null, false);
			while (enumerator.hasNextElement())
			{
				recordStore.deleteRecord(enumerator.nextRecordId());
			}
			enumerator.destroy();
			for (int i = 0; i < recordCount; i++)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream(recordSize);
				DataOutputStream dos = new DataOutputStream(bos);
				// writeRecord gets no index: each of the recordCount calls writes from the
				// subclass's current state.
				writeRecord(dos);
				dos.flush();
				dos.close();
				byte[] bytes = bos.toByteArray();
				bos.close();
				recordStore.addRecord(bytes, 0, bytes.length);
			}
		}
		catch (IOException exception)
		{
			String error = "Error saving records to record store named '" + storeName
				+ "'.\nReason: " + exception;
			throw new RuntimeException(error);
		}
		catch (RecordStoreException exception)
		{
			String error = "Error saving records to record store named '" + storeName
				+ "'.\nReason: " + exception;
			throw new RuntimeException(error);
		}
	}

	public final void readAllRecords()
	{
		try
		{
			// With no filter or comparator, records arrive in the platform's enumeration order,
			// not necessarily the order they were added.
			RecordEnumeration enumerator = recordStore.enumerateRecords(null, null, false);
			int i = 0;
			while (enumerator.hasNextElement())
			{
				byte[] bytes = enumerator.nextRecord();
				ByteArrayInputStream bin = new ByteArrayInputStream(bytes, 0, bytes.length);
				DataInputStream din = new DataInputStream(bin);
				readRecord(din);
				din.close();
				bin.close();
				i++;
			}
			enumerator.destroy();
			// The count is kept so the next save writes as many records as were loaded.
			recordCount = i;
		}
		catch (IOException exception)
		{
			String error = "Error loading records from record store named '" + storeName
				+ "'.\nReason: " + exception;
			throw new RuntimeException(error);

		}
		catch (RecordStoreException exception)
		{
			String error = "Error loading records from record store named '" + storeName
				+ "'.\nReason: " + exception;
			throw new RuntimeException(error);
		}
	}
}
