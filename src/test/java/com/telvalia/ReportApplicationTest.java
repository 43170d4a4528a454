/*
 * Boots the whole application on a random port against an in-memory H2 database. The first test
 * builds a Report from XML and runs its queries through SqlServer. The second posts JSON to the
 * /report endpoint, covering both a registered report and the error for an unregistered name.
 */
package com.telvalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvalia.report.Report;
import com.telvalia.sql.SqlServer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DATABASE_TO_LOWER makes H2 fold unquoted identifiers to lower case, so the column labels come
 * back as yr, region and amount, the keys the expressions read.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.datasource.url=jdbc:h2:mem:report;DATABASE_TO_LOWER=TRUE",
		"spring.datasource.username=sa", "spring.datasource.password=" })
public class ReportApplicationTest {
	@Autowired
	SqlServer sqlServer;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	TestRestTemplate rest;

	@Test
	public void queries() throws Exception {
		jdbc.execute("create table sales(region varchar(10), yr int, amount int)");
		jdbc.execute("insert into sales values ('华东', 2025, 10), ('华东', 2026, 12), ('华北', 2026, 9)");
		// The first query gives max yr 2026. The second reads it through last[0].yr and returns 华东
		// 12 then 华北 9, ordered by amount descending. The leftblock and the bodyblock both iterate
		// rows, so each table row pairs a region with its amount.
		Report report = new Report("""
				<report>
					<sql name="last" sql="select max(yr) yr from sales" param="{:}"/>
					<sql name="rows" sql="select region, amount from sales where yr = :yr order by amount desc" param="{'yr': last[0].yr}"/>
					<cell row="0" column="0" rowspan="1" columnspan="2" content="'年份：' + last[0].yr"/>
					<reportblock row="1" column="0" rowspan="2" columnspan="2">
						<headblock row="1" column="0" rowspan="1" columnspan="2">
							<cell row="1" column="0" rowspan="1" columnspan="1" content="'地区'"/>
							<cell row="1" column="1" rowspan="1" columnspan="1" content="'金额'"/>
						</headblock>
						<leftblock row="2" column="0" rowspan="1" columnspan="1">
							<leftblock row="2" column="0" rowspan="1" columnspan="1" content="rows" name="r">
								<cell row="2" column="0" rowspan="1" columnspan="1" content="r.region"/>
							</leftblock>
						</leftblock>
						<bodyblock row="2" column="1" rowspan="1" columnspan="1">
							<bodyblock row="2" column="1" rowspan="1" columnspan="1" leftexpression="rows" leftname="r">
								<cell row="2" column="1" rowspan="1" columnspan="1" content="r.amount"/>
							</bodyblock>
						</bodyblock>
					</reportblock>
				</report>""", "{\"data\": {}}");
		// Set before render so that the report's sql elements run against the test database.
		report.sqlServer = sqlServer;
		assertEquals("<table class=\"tableprint\"><tr><td colspan=\"2\">年份：2026</td></tr>"
				+ "<tr><td>地区</td><td>金额</td></tr><tr><td>华东</td><td>12</td></tr>"
				+ "<tr><td>华北</td><td>9</td></tr></table>", report.render());
	}

	@Test
	public void service() {
		// The data object feeds the registered sample report. One year and one region yield a
		// single body value, 12.
		ResponseEntity<String> response = rest.postForEntity("/report/sample",
				"{\"data\": {\"title\": \"销售\", \"years\": [\"2026\"], \"regions\": [\"华东\"],"
						+ " \"sales\": {\"华东\": {\"2026\": 12}}}}", String.class);
		assertEquals("<table class=\"tableprint\"><tr><td colspan=\"3\">销售</td></tr>"
				+ "<tr><td rowspan=\"2\">地区</td><td>年度</td></tr><tr><td>2026</td></tr>"
				+ "<tr><td>华东</td><td>12</td></tr></table>", response.getBody());

		// An unregistered name fails with status 500, and the body carries 报表未注册 followed by the
		// name.
		response = rest.postForEntity("/report/nosuch", "{\"data\": {}}", String.class);
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.getStatusCode());
		assertTrue(response.getBody().contains("报表未注册：nosuch"), response.getBody());
	}
}
