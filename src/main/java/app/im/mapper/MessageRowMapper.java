/*
 * ORMLite raw row mapper that passes each row to MessageManagerImpl.processRow and returns the raw
 * value array unchanged.
 */
package app.im.mapper;

import com.j256.ormlite.dao.RawRowMapper;
import com.drarezo.im.impl.MessageManagerImpl;

import java.sql.SQLException;

public final class MessageRowMapper implements RawRowMapper {
  public static final MessageRowMapper INSTANCE = new MessageRowMapper();

  /**
   * The private constructor keeps INSTANCE as the only mapper.
   */
  private MessageRowMapper() {
  }

  @Override public java.lang.Object mapRow(String[] columnNames, String[] rowValue) throws SQLException {
    MessageManagerImpl.processRow(columnNames, rowValue);
    return rowValue;
  }
}
