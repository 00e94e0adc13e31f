package rgv.project.bible.dialogs;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {


	/**
	 * Unpacks filePath into extractPath and returns the module directory, ending in "/".
	 * extractPath is joined to names by plain concatenation, so it must end with a separator.
	 */
	static ZipResoult extract(String filePath, String extractPath) {
		Log.v("Module", "extracting zip: "+filePath+ " to: "+extractPath);
		//распаковываем
		// The zip's own top-level entries decide, not whatever else the folder holds.
		Set<File> tops = new HashSet<>();
		boolean unpackResoult = unpackZip(extractPath, filePath, tops);
		if(!unpackResoult){
			Log.v("Module", "error extracting");
			return new ZipResoult(false, "");
		}
				
		File[] files = tops.toArray(new File[0]);
		if(files.length==0){
			Log.v("Module", "files len is zero");
			return new ZipResoult(false, "");
		}else if(files.length==1){
			//если файл в файловой системе /dir
			if(files[0].isDirectory()){
				String dir = extractPath + files[0].getName()+"/";
				Log.v("Module", "dir :"+dir);
				return new ZipResoult(true, dir);
			}
			return new ZipResoult(false, "");
		}
		//если распаковали zip файл, и в нем несколько файлов
		String fileName = FileDialog.extractFileName(filePath);
		// Several top-level entries are gathered into a folder named after the archive minus its
		// last four characters, e.g. "kjv.zip" gives extractPath + "kjv/".
		String dir=extractPath+fileName.substring(0,fileName.length()-4)+"/";
		Log.v("Module", "dir="+dir);
		File moddir = new File(dir);
		if(!moddir.exists()){
			if(!moddir.mkdirs()){
				Log.v("Module", "can not create dir:"+dir);
				return new ZipResoult(false, "");
			}
			
		}		
		for (File cfile : files) {
			String cfilename = cfile.getName();
			//переносим в созданную папку книги
			if(cfilename.startsWith("book_") || cfilename.startsWith("books.")) {
				cfile.renameTo(new File(dir+cfilename));
			}
		}		
		
		return new ZipResoult(true, dir);
	}

	//распаковка архивов Zip и тп.
	static boolean unpackZip(String path, String zipname, Set<File> tops) {
		Log.v("Module", "try to extract "+zipname+" to "+path);
		InputStream is;
		ZipInputStream zis = null;
		FileOutputStream fout = null;
		try {
			String filename;
			is = new FileInputStream(zipname);
			zis = new ZipInputStream(new BufferedInputStream(is));		
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;
			// The trailing separator keeps a sibling such as ".../modX" from passing the prefix
			// test for ".../mod".
			String basePath = new File(path).getCanonicalPath() + File.separator;
			while ((ze = zis.getNextEntry()) != null) 
			{
				filename = ze.getName();

				// запись не должна выходить за пределы каталога распаковки
				if (!new File(path + filename).getCanonicalPath().startsWith(basePath)) {
					zis.closeEntry();
					zis.close();
					return false;
				}
				tops.add(new File(path + filename.split("/")[0]));

				// если запись является каталогом то необходимо создать на диске каталог
				
				if (ze.isDirectory()) {
					File fmd = new File(path + filename);
					if(!fmd.mkdirs()){
						zis.closeEntry();
						zis.close();
						return false;
					}				
					continue;
				}

				// иначе распаковываем файл
				// Its folder is made first: many zips have no entries for folders.
				new File(path + filename).getParentFile().mkdirs();
				fout = new FileOutputStream(path + filename);
				// пишем содержимое файла в поток
				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}
				fout.close();
				zis.closeEntry();				
			}
			zis.close();
			return true;
		} catch(IOException e) {
			Log.v("Module", "IO ERROR: "+e.getMessage());
			e.printStackTrace();
			return false;   
		} catch(Exception e){
			Log.v("Module", "ERROR: "+e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			// A read or write error leaves both streams open; closing a closed one does nothing.
			try {
				if (fout != null) fout.close();
				if (zis != null) zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class ZipResoult{
		public boolean resoult;
		public String dir;
		
		public ZipResoult(boolean resoult, String dir) {
			this.resoult=resoult;
			this.dir=dir;
		}
	}
}
