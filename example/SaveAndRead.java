/*
 * Sets up a MySQL data source, wraps it in a SpringDataSource and registers it with DBKit. It then
 * creates the table, saves one Note and prints the row read back by id as JSON. Registration comes
 * before any DB call. The final read passes note.getId() after save, so it finds the row only if
 * save writes the generated key back into the model.
 */
import io.github.zenlerix.commons.db.Config;
import io.github.zenlerix.commons.db.DB;
import io.github.zenlerix.commons.db.DBKit;
import io.github.zenlerix.commons.db.annotation.Column;
import io.github.zenlerix.commons.db.annotation.Table;
import io.github.zenlerix.commons.db.datasource.SpringDataSource;
import io.github.zenlerix.commons.db.model.ObjectModelView;
import io.github.zenlerix.commons.json.JSON;

import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * Registers a MariaDB data source with the DB facade, saves an annotated model,
 * reads it back with DB.get and prints it as JSON. Run it with example/run.sh.
 */
public class SaveAndRead {

	@Table(tableName = "t_example", primaryKey = "id")
	public static class Note extends ObjectModelView {
		private static final long serialVersionUID = 1L;
		@Column(column = "id")
		private Long id;
		@Column(column = "text")
		private String text;
		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
	}

	public static void main(String[] args) throws Exception {
		MysqlDataSource mysql = new MysqlDataSource();
		mysql.setUrl("jdbc:mysql://127.0.0.1:3306/zenlerix_test?useSSL=false&allowPublicKeyRetrieval=true");
		mysql.setUser("zenlerix");
		mysql.setPassword("zenlerix");
		SpringDataSource source = new SpringDataSource();
		source.setDataSource(mysql);
		// If this Config carries no name, DBKit files it under "main" and also stores it in
		// DBKit.config.
		DBKit.addConfig(new Config(source));

		// id is auto_increment, which matches saving a Note whose id is left unset.
		DB.doUpdate("create table if not exists t_example (id bigint auto_increment primary key, text varchar(100))", null);
		Note note = new Note();
		note.setText("hello from zenlerix");
		DB.save(note);
		System.out.println(JSON.toJSONString(DB.get(Note.class, note.getId())));
	}
}
