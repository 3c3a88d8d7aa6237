/*
 * Robolectric tests that drive RecordDao and DeleteManager through their write calls, then read
 * the results back. They read through the DAOs' own queries or, for the evidence table, straight
 * through SQL with row. Each test checks the stored fields after a sequence of updates. It ends by
 * deleting what it wrote and checking that it is gone.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.DownloadInfo;

/** The records later jobs rest on: local evidence, the upload log and the download log. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	/**
	 * Returns one evidence row by id as record_id, file_name and status strings, or null when
	 * there is none. The cursor is closed in finally even if reading throws.
	 */
	private static String[] row(int id) {
		Cursor c = DbHelper.db().rawQuery("SELECT record_id, file_name, status FROM evidence WHERE id=?",
				new String[]{"" + id});
		try {
			return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void evidenceRecordIsSavedUpdatedRenamedAndDeleted() {
		// PreserveFlow: the first update adds the record, the second (server id known) writes over it
		DownloadInfo info = new DownloadInfo();
		info.setFileName("a.jpg");
		info.setFilePath("/x/a.jpg");
		info.setStatus(1);
		// The first update assigns an id to info. The second, on the same object, has to keep that
		// id and write over the row, which then holds pk 77 and status 4.
		RecordDao.getInstance().update(info);
		int id = info.getId();
		info.setPkValue(77);
		info.setStatus(4);
		RecordDao.getInstance().update(info);
		assertEquals(id, info.getId());
		assertEquals("77,a.jpg,4", String.join(",", row(id)));

		// The rename is found by file path rather than by id.
		RecordDao.getInstance().updateFileName("b.jpg", "/x/a.jpg");
		assertEquals("b.jpg", row(id)[1]);
		RecordDao.getInstance().delete(id);
		assertNull(row(id));

		// info still carries the name a.jpg, so this new row can be removed by that name even
		// though the earlier row was renamed.
		RecordDao.getInstance().insert(info);
		RecordDao.getInstance().delete("a.jpg");
		assertNull(row(info.getId()));
	}

	@Test
	public void uploadLogFollowsItsStatuses() {
		DeleteManager dm = DeleteManager.getInstance();
		dm.saveUploadInfo("/x/v.mp4", "/x", "2048", "v.mp4", 9, "v", 1, 0);
		// Status and id are passed as strings here, status 2 for id 9, and getInfo(9) reads that
		// status back.
		dm.updateStatusById("2", "9", null);
		assertEquals(2, dm.getInfo(9).getStatus());
		dm.updateStatus("/x/v.mp4", 33, "t1");
		dm.updateProcessStatus(9, 3, 2);
		DownloadInfo info = dm.getInfo(9);
		// After both calls the status read back is the 33 from updateStatus, and the failure count
		// is 2.
		assertEquals(33, info.getStatus());
		assertEquals(2, info.getFailureCount());
		assertEquals("2048", info.getFileSize());
		assertEquals(1, dm.queryUploads().size());
		// Status 0 takes the row out of queryUploads while queryAll still returns it.
		dm.updateStatusByPath("/x/v.mp4", 0, "t2");
		assertEquals(0, dm.queryUploads().size());
		assertEquals(1, dm.queryAll().size());
		dm.deleteRecord("9");
		assertNull(dm.getInfo(9));
	}

	@Test
	public void downloadRecordReadsBackTheSameThroughBothArgumentOrders() {
		DeleteManager dm = DeleteManager.getInstance();
		// TuominListActivity's order
		DownloadInfo a = new DownloadInfo();
		a.setFileName("n");
		a.setCertificatePath("/c/1.pdf");
		a.setFilePath("/d/1.png");
		a.setFileSize("1.00KB");
		a.setRawFileSize("1024");
		a.setPkValue(5);
		a.setFileFormat("png");
		// Two insertDownload overloads with their arguments in different orders. The loop below
		// expects both rows to read back with the same fields.
		dm.insertDownload(a.getFileName(), a.getCertificatePath(), a.getFilePath(), a.getFileSize(),
				a.getProductCode(), a.getCategory(), a.getFileType(), a.getRawFileSize(), a.getFileTime(),
				a.getDataType(), 0, a.getPkValue(), a.getFileLocation(), a.getFileFormat());
		// PhotoDetailNewActivity's order, set as it sets it
		DownloadInfo b = new DownloadInfo();
		b.setFileName("n");
		b.setFilePath("/d/1.png");
		b.setCertPath("/c/1.pdf");
		b.setFileSize("1.00KB");
		b.setPkValue(6);
		b.setFileType("png");
		b.setStatus(0);
		dm.insertDownload(b.getUrl(), b.getCertUrl(), b.getFileName(), b.getFilePath(), b.getAuthName(),
				b.getPkType(), b.getCertName(), b.getCertPathValue(), b.getFileSize(), b.getFileTypeValue(), 0,
				b.getDownloadTime(), b.getStatusValue(), b.getExtra());
		// Both calls get status 0 and time t, one for pk 5 and one for pk 6, and the loop expects
		// those values on each row.
		dm.updateRecord("0", "5", "t");
		dm.updateStatus("0", "6", "t");

		for (int pk = 5; pk <= 6; pk++) {
			DownloadInfo r = dm.queryByPkValue(pk);
			assertEquals(pk, r.getPkValue());
			assertEquals("n|/d/1.png|/c/1.pdf|1.00KB|png|0|t", r.getFileName() + "|" + r.getUrl() + "|"
					+ r.getPdfPath() + "|" + r.getFileSize() + "|" + r.getFileFormat() + "|" + r.getStatus()
					+ "|" + r.getTime());
		}
		List<DownloadInfo> logs = dm.getDownloadLogs();
		assertEquals(2, logs.size());
		// One entry is deleted by its id and the other through addDeleteRecord with pk 6;
		// afterwards the download log is expected to be empty.
		dm.deleteById("" + logs.get(0).getId());
		dm.addDeleteRecord("6");
		assertEquals(0, dm.getDownloadLogs().size());
	}
}
